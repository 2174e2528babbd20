package com.pelmetix.xcore.ui.series

import com.pelmetix.xcore.data.model.WatchProgress
import com.pelmetix.xcore.data.model.XtreamSeries

/**
 * Item for the "Continue Watching" row in the series screen.
 * Holds the series itself along with the most recent episode progress.
 */
data class ContinueWatchingSeriesItem(
    val series: XtreamSeries,
    val lastEpisodeProgress: WatchProgress,
)
