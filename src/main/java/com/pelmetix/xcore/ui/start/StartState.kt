package com.pelmetix.xcore.ui.start

import com.pelmetix.xcore.data.model.ChannelEpg
import com.pelmetix.xcore.data.model.FootballMatch
import com.pelmetix.xcore.data.model.WatchProgress
import com.pelmetix.xcore.data.model.XtreamLiveStream
import com.pelmetix.xcore.data.model.XtreamMovie
import com.pelmetix.xcore.data.model.XtreamSeries

/**
 * Consolidated UI state for the Start screen.
 */
data class StartState(
    val errorMessage: String? = null,
    val isLoadingMore: Boolean = false,
    val heroItems: List<HeroItem> = emptyList(),
    val focusedHeroItem: FocusedHeroItem = FocusedHeroItem.Empty,
    val continueWatching: List<WatchProgress> = emptyList(),
    val favoriteChannels: List<XtreamLiveStream> = emptyList(),
    val isFavoritesLoading: Boolean = true,
    val popularBroadcasters: List<BroadcasterCard> = emptyList(),
    val topMovies: List<XtreamMovie> = emptyList(),
    val isTopMoviesLoading: Boolean = true,
    val topSeries: List<XtreamSeries> = emptyList(),
    val isTopSeriesLoading: Boolean = true,
    val launchMovies: List<XtreamMovie> = emptyList(),
    val launchSeries: List<XtreamSeries> = emptyList(),
    val animeSeries: List<XtreamSeries> = emptyList(),
    val doramaSeries: List<XtreamSeries> = emptyList(),
    val homeHighlightMatches: List<FootballMatch> = emptyList(),
    val isMatchesLoading: Boolean = true,
    val tmdbOverviewByMovieId: Map<Int, String> = emptyMap(),
    val tmdbOverviewBySeriesId: Map<Int, String> = emptyMap(),
    val tmdbBackdropByMovieId: Map<Int, String> = emptyMap(),
    val tmdbBackdropBySeriesId: Map<Int, String> = emptyMap(),
    val epgByChannelId: Map<Int, ChannelEpg> = emptyMap()
) {
    /** True only when nothing has loaded at all. */
    val isCompletelyEmpty: Boolean
        get() = heroItems.isEmpty()
            && continueWatching.isEmpty()
            && favoriteChannels.isEmpty()
            && popularBroadcasters.isEmpty()
            && topMovies.isEmpty()
            && topSeries.isEmpty()
            && launchMovies.isEmpty()
            && launchSeries.isEmpty()
            && animeSeries.isEmpty()
            && doramaSeries.isEmpty()
            && homeHighlightMatches.isEmpty()

    /** True while any row is still loading. */
    val isAnyRowLoading: Boolean get() = isFavoritesLoading || isTopMoviesLoading || isTopSeriesLoading || isMatchesLoading
}
