/*
 * Keeps a device's access token, numeric id and UUID in a Preferences DataStore reached through
 * context.deviceDataStore. Each getter returns one current snapshot, while observeAccessToken
 * streams changes. clear drops the token and id but keeps the UUID.
 */
package com.pelmetix.xcore.data.local

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

class DeviceTokenStore(private val context: Context) {

    /**
     * Both keys change inside one edit transaction, so readers never see a new token paired with
     * an old id.
     */
    suspend fun save(accessToken: String, deviceId: Long) {
        context.deviceDataStore.edit { prefs ->
            prefs[KEY_ACCESS_TOKEN] = accessToken
            prefs[KEY_DEVICE_ID] = deviceId
        }
    }

    /**
     * first() takes the current stored snapshot; a key never written gives null.
     */
    suspend fun getAccessToken(): String? =
        context.deviceDataStore.data.map { it[KEY_ACCESS_TOKEN] }.first()

    suspend fun getDeviceId(): Long? =
        context.deviceDataStore.data.map { it[KEY_DEVICE_ID] }.first()

    suspend fun saveDeviceUuid(uuid: String) {
        context.deviceDataStore.edit { prefs ->
            prefs[KEY_DEVICE_UUID] = uuid
        }
    }

    suspend fun getDeviceUuid(): String? =
        context.deviceDataStore.data.map { it[KEY_DEVICE_UUID] }.first()

    /**
     * Emits on every DataStore change, including changes to other keys, so the same token can
     * repeat.
     */
    fun observeAccessToken(): Flow<String?> =
        context.deviceDataStore.data.map { it[KEY_ACCESS_TOKEN] }

    /**
     * Only the token counts here, so an id left without a token reads as no device.
     */
    suspend fun hasDevice(): Boolean = getAccessToken() != null

    // The device UUID is left in place.
    suspend fun clear() {
        context.deviceDataStore.edit { prefs ->
            prefs.remove(KEY_ACCESS_TOKEN)
            prefs.remove(KEY_DEVICE_ID)
        }
    }

    companion object {
        /**
         * These string names identify stored entries, so renaming one makes values already saved
         * under the old name unreadable.
         */
        private val KEY_ACCESS_TOKEN = stringPreferencesKey("device_access_token")
        private val KEY_DEVICE_ID    = longPreferencesKey("device_id")
        private val KEY_DEVICE_UUID  = stringPreferencesKey("device_uuid")
    }
}
