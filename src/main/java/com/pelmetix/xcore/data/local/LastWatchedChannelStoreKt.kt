@file:JvmName("LastWatchedChannelStoreKt")

package com.pelmetix.xcore.data.local

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * The top-level delegate keeps one DataStore per file name for the process.
 */
internal val Context.lastWatchedChannelStore: DataStore<Preferences> by preferencesDataStore(name = "xcore_last_watched_channel")
