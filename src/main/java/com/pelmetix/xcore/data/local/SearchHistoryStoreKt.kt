@file:JvmName("SearchHistoryStoreKt")

package com.pelmetix.xcore.data.local

import android.content.Context
import androidx.datastore.preferences.preferencesDataStore

/**
 * Top-level delegate, so every SearchHistoryStore shares one DataStore per process for this file.
 */
internal val Context.searchHistoryDataStore by preferencesDataStore(name = "search_history")
