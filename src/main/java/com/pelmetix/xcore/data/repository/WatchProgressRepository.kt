/*
 * Wraps a watch-progress store. Reads, saves, removals and clearing go straight to the store,
 * while a derived flow lists all entries newest first. Episode progress is saved as an ordinary
 * progress entry under the episode id, flagged as an episode and stamped with the current time.
 */
package com.pelmetix.xcore.data.repository

import com.pelmetix.xcore.data.local.WatchProgressStore
import com.pelmetix.xcore.data.model.WatchProgress
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

class WatchProgressRepository(
    private val store: WatchProgressStore
) {
    // Most recently updated entries first
    val continueWatchingFlow: Flow<List<WatchProgress>> = store.progressFlow
        .map { it.values.sortedByDescending { p -> p.updatedAt } }

    suspend fun getProgress(movieId: Int): WatchProgress? = store.read(movieId)

    /**
     * Takes only the current snapshot of the sorted flow and then stops collecting, so later store
     * changes are not reflected.
     */
    suspend fun getAllProgress(): List<WatchProgress> =
        continueWatchingFlow.first()

    suspend fun saveProgress(progress: WatchProgress) {
        store.save(progress)
    }

    suspend fun removeProgress(movieId: Int) {
        store.remove(movieId)
    }

    suspend fun clearAll() {
        store.clear()
    }

    /**
     * Because updatedAt is set here, this entry sorts first in continueWatchingFlow until a newer
     * one is saved.
     */
    suspend fun saveEpisodeProgress(
        episodeId: Int,
        episodeTitle: String,
        episodeThumbnail: String,
        containerExtension: String,
        positionMs: Long,
        durationMs: Long,
        seriesId: Int,
        seriesName: String,
        episodeNum: Int,
        seasonNum: Int
    ) = saveProgress(
        WatchProgress(
            movieId = episodeId,
            title = episodeTitle,
            streamIcon = episodeThumbnail,
            containerExtension = containerExtension,
            positionMs = positionMs,
            durationMs = durationMs,
            updatedAt = System.currentTimeMillis(),
            isEpisode = true,
            seriesId = seriesId,
            seriesName = seriesName,
            episodeNum = episodeNum,
            seasonNum = seasonNum
        )
    )
}
