/*
 * Actions the series screen emits: remove an episode from continue watching, or retry.
 */
package com.pelmetix.xcore.ui.series

sealed interface SeriesEvent {
    data class RemoveFromContinueWatching(val episodeId: Int) : SeriesEvent
    object Retry : SeriesEvent
}
