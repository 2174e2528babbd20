package com.pelmetix.xcore.data.repository

import com.pelmetix.xcore.data.local.FavoritesStore
import kotlinx.coroutines.flow.Flow

/**
 * Manages user-favorited live channels.
 * Thin wrapper over [com.pelmetix.xcore.data.local.FavoritesStore] so the
 * ViewModel layer doesn't touch the data module directly.
 */
class FavoritesRepository(private val favoritesStore: FavoritesStore) {

    /** Flow of currently favorited stream IDs. */
    fun observeLiveFavorites(): Flow<Set<Int>> = favoritesStore.observeLiveFavorites()

    /** Toggle a channel's favorite state. */
    suspend fun toggleLive(streamId: Int) { favoritesStore.toggleFavorite(streamId) }

    /** One-shot favorite lookup. */
    suspend fun isLiveFavorite(streamId: Int): Boolean = favoritesStore.getLiveFavorites().contains(streamId)

}
