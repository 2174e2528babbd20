@file:JvmName("DebugPreferencesKt")

package com.pelmetix.xcore.data.local

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * Top-level delegate keeps one shared DataStore per process for this file.
 */
internal val Context.debugDataStore: DataStore<Preferences> by preferencesDataStore(name = "xcore_debug_prefs")
