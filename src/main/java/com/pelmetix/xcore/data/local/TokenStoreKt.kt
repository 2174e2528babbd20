package com.pelmetix.xcore.data.local

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * Top-level extension on [Context] so the DataStore is a true singleton
 * (tied to the application lifecycle).
 */
internal val Context.xcoreDataStore: DataStore<Preferences> by preferencesDataStore(name = "xcore_prefs")
