package com.pelmetix.xcore.ui.movies

import com.pelmetix.xcore.data.model.WatchProgress
import com.pelmetix.xcore.data.model.XtreamMovie
import com.pelmetix.xcore.data.model.XtreamVodInfo

/**
 * Defaults describe the state before loading finishes: isLoading true, no info, error or progress,
 * and streamId 0 with an empty name.
 */
data class MovieDetailState(
    val streamId: Int = 0,
    val streamName: String = "",
    val isLoading: Boolean = true,
    val errorMessage: String? = null,
    val info: XtreamVodInfo? = null,
    val existingProgress: WatchProgress? = null,
    val relatedMovies: List<XtreamMovie> = emptyList(),
    /** TMDB poster URL, or null when not available. */
    val tmdbPosterUrl: String? = null,
    /** TMDB backdrop URL, or null when not available. */
    val tmdbBackdropUrl: String? = null,
)
