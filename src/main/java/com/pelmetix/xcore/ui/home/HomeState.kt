/*
 * Immutable snapshot of the home screen: load and error status, categories and streams, favorite
 * stream ids, prebuilt channel rows, a featured stream with its URL, guide data keyed by stream id
 * and recent streams. The favorite channel list is recomputed from streams and favorites on every
 * read.
 */
package com.pelmetix.xcore.ui.home

import com.pelmetix.xcore.data.model.ChannelEpg
import com.pelmetix.xcore.data.model.XtreamCategory
import com.pelmetix.xcore.data.model.XtreamLiveStream

/**
 * Loading defaults to true, so a freshly built state shows as loading before any data arrives.
 */
data class HomeState(
    val isLoading: Boolean = true,
    val errorMessage: String? = null,
    val categories: List<XtreamCategory> = emptyList(),
    val streams: List<XtreamLiveStream> = emptyList(),
    val featuredStream: XtreamLiveStream? = null,
    val featuredStreamUrl: String? = null,
    val favorites: Set<Int> = emptySet(),
    val channelRows: List<ChannelRow> = emptyList(),
    val showOnlyFavorites: Boolean = false,
    val epgByStreamId: Map<Int, ChannelEpg> = emptyMap(),
    val recentlyWatchedStreams: List<XtreamLiveStream> = emptyList()
) {
    /** Streams whose id is in [favorites], in stream order. */
    val favoriteChannels: List<XtreamLiveStream>
        get() = streams.filter { it.streamId in favorites }

    companion object {
        const val MIN_CHANNELS_PER_ROW = 5
        const val ROW_PREVIEW_LIMIT = 5
        const val SIDE_LIST_MAX_SIZE = 10
    }
}
