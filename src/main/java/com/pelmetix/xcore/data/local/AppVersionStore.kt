package com.pelmetix.xcore.data.local

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * DataStore extension property for app version preferences.
 */
internal val Context.appVersionDataStore: DataStore<Preferences> by preferencesDataStore(name = "app_version_prefs")

/**
 * Stores app version tracking information.
 * 
 * Uses DataStore to persist the last known version code.
 * 
 * @param context Android context
 */
class AppVersionStore(private val context: Context) {
    
    companion object {
        /**
         * This name is the on-disk key; renaming it makes earlier saved values read as null.
         */
        private val KEY_LAST_VERSION_CODE = intPreferencesKey("last_version_code")
    }
    
    /**
     * Reads the last stored version code.
     * 
     * @return The stored version code, or `null` if no version code
     *   has been stored yet
     */
    suspend fun getLastVersionCode(): Int? {
        // Takes one snapshot of the stored preferences and stops collecting; a missing key yields
        // null, which callers read as nothing stored yet.
        return context.appVersionDataStore.data
            .map { prefs -> prefs[KEY_LAST_VERSION_CODE] }
            .first()
    }
    
    /**
     * Saves the current version code to DataStore.
     * 
     * @param versionCode The current app version code to store
     */
    suspend fun setLastVersionCode(versionCode: Int) {
        // The edit suspends until the write is persisted and leaves other keys as they were.
        context.appVersionDataStore.edit { preferences ->
            preferences[KEY_LAST_VERSION_CODE] = versionCode
        }
    }
}
