/*
 * Stores whether the notification permission was already requested, as one boolean in a dedicated
 * Preferences DataStore; hasAsked() reads it and markAsked() sets it to true.
 */
package com.pelmetix.xcore.util

import android.content.Context

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.preferencesDataStore

import kotlinx.coroutines.flow.first

/**
 * Persistência do "já pediu" da permissão de notificações, em um
 * Preferences DataStore próprio.
 */
internal class NotificationPermissionPrefs(
    private val context: Context,
) {
    companion object {
        private val Context.dataStore: DataStore<Preferences> by preferencesDataStore(
            name = "xcore_notif_perm_prefs"
        )

        private val KEY_HAS_ASKED = booleanPreferencesKey("has_asked_notification_permission")
    }

    /**
     * Reads only the first emitted snapshot; an absent key counts as not asked, so a fresh install
     * returns false.
     */
    suspend fun hasAsked(): Boolean =
        context.dataStore.data.first()[KEY_HAS_ASKED] ?: false

    suspend fun markAsked() {
        context.dataStore.edit { it[KEY_HAS_ASKED] = true }
    }
}
