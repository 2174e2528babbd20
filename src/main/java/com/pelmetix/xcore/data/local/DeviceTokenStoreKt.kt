@file:JvmName("DeviceTokenStoreKt")

package com.pelmetix.xcore.data.local

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * DataStore for the device token store.
 */
internal val Context.deviceDataStore: DataStore<Preferences> by preferencesDataStore(name = "xcore_device_prefs")
