@file:JvmName("FavoritesStoreKt")

package com.pelmetix.xcore.data.local

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * The top-level delegate gives one DataStore per process for this file name.
 */
internal val Context.favoritesDataStore: DataStore<Preferences> by preferencesDataStore(name = "xcore_favorites")
