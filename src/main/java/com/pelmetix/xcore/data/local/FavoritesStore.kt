package com.pelmetix.xcore.data.local

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringSetPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * The top-level delegate gives one DataStore per process for this file name.
 */
internal val Context.favoritesDataStore: DataStore<Preferences> by preferencesDataStore(name = "xcore_favorites")

/**
 * Persists favorite live streams, keyed by stream id.
 *
 * Ids are stored as strings; entries that don't parse as integers are skipped when read.
 */
class FavoritesStore(private val context: Context) {

    companion object {
        internal val KEY_LIVE_FAVORITES = stringSetPreferencesKey("live_favorites")
    }

    fun observeLiveFavorites(): Flow<Set<Int>> =
        context.favoritesDataStore.data.map { prefs ->
            prefs[KEY_LIVE_FAVORITES]?.mapNotNull { it.toIntOrNull() }?.toSet() ?: emptySet()
        }

    suspend fun getLiveFavorites(): Set<Int> = observeLiveFavorites().first()

    suspend fun addFavorite(streamId: Int) {
        context.favoritesDataStore.edit { prefs ->
            val cur = prefs[KEY_LIVE_FAVORITES] ?: emptySet()
            // Because the stored value is a set, adding an id that is already present changes
            // nothing.
            prefs[KEY_LIVE_FAVORITES] = cur + streamId.toString()
        }
    }

    suspend fun removeFavorite(streamId: Int) {
        context.favoritesDataStore.edit { prefs ->
            val cur = prefs[KEY_LIVE_FAVORITES] ?: emptySet()
            // Removing an id that is absent leaves the stored set unchanged.
            prefs[KEY_LIVE_FAVORITES] = cur - streamId.toString()
        }
    }

    suspend fun toggleFavorite(streamId: Int) {
        // Membership is read inside the edit transaction that changes it, so two toggles never
        // act on the same reading.
        context.favoritesDataStore.edit { prefs ->
            val cur = prefs[KEY_LIVE_FAVORITES] ?: emptySet()
            val id = streamId.toString()
            prefs[KEY_LIVE_FAVORITES] = if (id in cur) cur - id else cur + id
        }
    }
}
