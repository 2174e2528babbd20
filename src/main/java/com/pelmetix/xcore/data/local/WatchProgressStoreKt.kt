@file:JvmName("WatchProgressStoreKt")

package com.pelmetix.xcore.data.local

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.preferencesDataStore
import androidx.datastore.preferences.core.Preferences

/**
 * A top-level delegate keeps one DataStore per file name in the process.
 */
internal val Context.watchProgressDataStore: DataStore<Preferences> by preferencesDataStore(name = "xcore_watch_progress")
