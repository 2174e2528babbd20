/*
 * Keeps one boolean flag in a preferences DataStore and offers it as a live Flow, a one-shot read
 * and a suspending write, all on the same key.
 */
package com.pelmetix.xcore.data.local

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * The delegate keeps a single DataStore instance for this file name in each process.
 */
internal val Context.debugDataStore: DataStore<Preferences> by preferencesDataStore(name = "xcore_debug_prefs")

/**
 * Debug-and-QA flags. Only the force-TV-mode override lives here.
 */
class DebugPreferences(private val context: Context) {

    /** Live read of the override. */
    fun observeForceTvMode(): Flow<Boolean> =
        context.debugDataStore.data.map { it[KEY_FORCE_TV_MODE] ?: false }

    // Takes the current stored value and stops collecting; a key that was never set reads as
    // false.
    suspend fun isForceTvMode(): Boolean = observeForceTvMode().first()

    suspend fun setForceTvMode(enabled: Boolean) {
        context.debugDataStore.edit { it[KEY_FORCE_TV_MODE] = enabled }
    }

    companion object {
        private val KEY_FORCE_TV_MODE = booleanPreferencesKey("force_tv_mode")
    }
}
