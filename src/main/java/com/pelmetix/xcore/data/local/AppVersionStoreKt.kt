@file:JvmName("AppVersionStoreKt")

package com.pelmetix.xcore.data.local

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * DataStore extension property for app version preferences.
 */
internal val Context.appVersionDataStore: DataStore<Preferences> by preferencesDataStore(name = "app_version_prefs")
