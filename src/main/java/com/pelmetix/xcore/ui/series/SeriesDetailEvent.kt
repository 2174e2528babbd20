package com.pelmetix.xcore.ui.series

/**
 * One-shot UI intents from Series Detail.
 * Encodes season selection, retry and optional local reset.
 */
sealed interface SeriesDetailEvent {
    /**
     * seasonNumber is passed on as given, with no range check here.
     */
    data class SeasonSelected(
        val seasonNumber: Int,
    ) : SeriesDetailEvent

    object Retry : SeriesDetailEvent

    object ResetLastWatched : SeriesDetailEvent
}
