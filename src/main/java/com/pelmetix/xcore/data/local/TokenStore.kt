package com.pelmetix.xcore.data.local

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

class TokenStore(private val context: Context) {

    /**
     * These names are what is persisted, so renaming one leaves values saved under the old name
     * unread.
     */
    companion object {
        internal val KEY_USERNAME = stringPreferencesKey("username")
        internal val KEY_PASSWORD = stringPreferencesKey("password")
        internal val KEY_DNS = stringPreferencesKey("dns")
        internal val KEY_IS_LOGGED_IN = booleanPreferencesKey("is_logged_in")
    }

    /**
     * Saves the [username], [password] and [dns] to disk.
     */
    suspend fun saveCredentials(username: String, password: String, dns: String) {
        // One edit transaction writes all four keys together, so readers never see the login flag
        // set without the credentials.
        context.xcoreDataStore.edit { prefs ->
            prefs[KEY_USERNAME] = username
            prefs[KEY_PASSWORD] = password
            prefs[KEY_DNS] = dns
            prefs[KEY_IS_LOGGED_IN] = true
        }
    }

    /**
     * Returns the saved [SavedCredentials], or `null` if any of them is missing.
     */
    suspend fun getCredentials(): SavedCredentials? {
        val prefs = context.xcoreDataStore.data.first()
        // Any single missing key yields null; the login flag is not consulted here.
        val username = prefs[KEY_USERNAME] ?: return null
        val password = prefs[KEY_PASSWORD] ?: return null
        val dns = prefs[KEY_DNS] ?: return null
        return SavedCredentials(username = username, password = password, dns = dns)
    }

    /**
     * A reactive [Flow] that emits `true` when credentials are stored and `false` when cleared.
     */
    fun observeIsLoggedIn(): Flow<Boolean> = context.xcoreDataStore.data.map { prefs ->
        prefs[KEY_IS_LOGGED_IN] == true
    }

    /** Returns the current login state once. */
    suspend fun isLoggedIn(): Boolean = context.xcoreDataStore.data.map { prefs ->
        prefs[KEY_IS_LOGGED_IN] == true
    }.first()

    /** Clears all credentials and sets the login state to false. */
    suspend fun clearCredentials() {
        // Removal and the false flag commit in one transaction; the flag is stored as false rather
        // than removed, though both read as logged out.
        context.xcoreDataStore.edit { prefs ->
            prefs.remove(KEY_USERNAME)
            prefs.remove(KEY_PASSWORD)
            prefs.remove(KEY_DNS)
            prefs[KEY_IS_LOGGED_IN] = false
        }
    }
}
