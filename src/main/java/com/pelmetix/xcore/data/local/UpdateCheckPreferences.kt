/*
 * Persists the version code of the last update notification in a Preferences DataStore, where
 * reads take the first emitted snapshot and writes go through edit transactions.
 */
package com.pelmetix.xcore.data.local

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.first

/**
 * Speichert Update-Check-Status (z.B. zuletzt benachrichtigte Version).
 */
public class UpdateCheckPreferences(
    private val context: Context,
) {
    /**
     * Returns 0 when nothing has been stored yet, for example after clear().
     */
    public suspend fun getLastNotifiedVersionCode(): Int =
        context.dataStore.data.first()[KEY_LAST_NOTIFIED_VERSION_CODE] ?: 0

    public suspend fun setLastNotifiedVersionCode(versionCode: Int) {
        context.dataStore.edit { preferences ->
            preferences[KEY_LAST_NOTIFIED_VERSION_CODE] = versionCode
        }
    }

    /**
     * Removes every key in this store, not only the version code.
     */
    public suspend fun clear() {
        context.dataStore.edit { preferences ->
            preferences.clear()
        }
    }

    public companion object {
        /**
         * The delegate yields one shared DataStore per process for this file name, used by all
         * methods above.
         */
        private val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "xcore_update_prefs")

        internal val KEY_LAST_NOTIFIED_VERSION_CODE = intPreferencesKey("last_notified_version_code")
    }
}
