/*
 * Puts every card kind on the start screen under one sealed type, so one value names the focused
 * card and a `when` over it must cover every case.
 */
package com.pelmetix.xcore.ui.start

import com.pelmetix.xcore.data.model.FootballMatch
import com.pelmetix.xcore.data.model.WatchProgress
import com.pelmetix.xcore.data.model.XtreamLiveStream
import com.pelmetix.xcore.data.model.XtreamMovie
import com.pelmetix.xcore.data.model.XtreamSeries

/** Card that is currently focused — drives the hero image. */
sealed class FocusedHeroItem {
    /**
     * Carries no card; one shared instance stands for nothing being focused.
     */
    object Empty : FocusedHeroItem()
    data class Match(val match: FootballMatch) : FocusedHeroItem()
    data class Broadcaster(val card: BroadcasterCard) : FocusedHeroItem()
    data class Channel(val channel: XtreamLiveStream) : FocusedHeroItem()
    data class ContinueWatching(val progress: WatchProgress) : FocusedHeroItem()
    data class Movie(val movie: XtreamMovie) : FocusedHeroItem()
    data class Series(val series: XtreamSeries) : FocusedHeroItem()
}
