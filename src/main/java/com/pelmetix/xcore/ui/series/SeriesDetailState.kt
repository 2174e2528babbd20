/*
 * Immutable state of a series detail screen; its getters recompute episode views from
 * episodesBySeason on each read.
 */
package com.pelmetix.xcore.ui.series

import com.pelmetix.xcore.data.model.WatchProgress
import com.pelmetix.xcore.data.model.XtreamEpisode
import com.pelmetix.xcore.data.model.XtreamSeries
import com.pelmetix.xcore.data.model.XtreamSeriesInfoBlock

data class SeriesDetailState(
    val isLoading: Boolean = true,
    val errorMessage: String? = null,
    val seriesId: Int = 0,
    val seriesName: String = "",
    val info: XtreamSeriesInfoBlock? = null,
    val episodesBySeason: Map<Int, List<XtreamEpisode>> = emptyMap(),
    val selectedSeason: Int? = null,
    /** Resume/completion status per episode ID. */
    val episodeProgress: Map<Int, WatchProgress> = emptyMap(),
    val lastWatchedEpisode: WatchProgress? = null,
    val relatedSeries: List<XtreamSeries> = emptyList(),
    val tmdbPosterUrl: String? = null,
    val tmdbBackdropUrl: String? = null,
    val tmdbOverview: String? = null
) {
    /**
     * Empty when no season is selected or the map lacks that season.
     */
    val visibleEpisodes: List<XtreamEpisode>
        get() = selectedSeason?.let { episodesBySeason[it].orEmpty() } ?: emptyList()

    /**
     * Uses the lowest season key, so keys 2 and 1 yield season 1's first episode; null if that
     * list is empty.
     */
    val firstEpisode: XtreamEpisode?
        get() = episodesBySeason.entries.sortedBy { it.key }.firstOrNull()?.value?.firstOrNull()

    /**
     * Resolves [lastWatchedEpisode] to its XtreamEpisode using episodesBySeason as source.
     */
    val lastWatchedEpisodeData: XtreamEpisode?
        get() {
            val lw = lastWatchedEpisode ?: return null
            // Matches episode IDs against movieId across all seasons; null when none matches.
            return episodesBySeason.values.flatten().firstOrNull { it.idInt == lw.movieId }
        }
}
