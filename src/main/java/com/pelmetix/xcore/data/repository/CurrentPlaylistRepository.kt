package com.pelmetix.xcore.data.repository

import com.pelmetix.xcore.data.model.XtreamLiveStream

/**
 * Holds the visible channel order so CH+ / CH- always
 * step through the same list the user sees in the grid.
 */
class CurrentPlaylistRepository {

    private var channels: List<XtreamLiveStream> = emptyList()

    var visibleChannels: List<XtreamLiveStream>
        get() = channels
        set(streams) { channels = streams }

    /**
     * Index of [streamId] in the visible list, or -1 if not found.
     */
    fun indexOf(streamId: Int): Int = channels.indexOfFirst { it.streamId == streamId }

    /**
     * Returns the channel immediately after [currentStreamId] in the visible
     * list, wrapping around to the first channel at the end. Returns null when
     * the visible list is empty or has only one element, or when
     * [currentStreamId] is not in it.
     */
    fun nextChannel(currentStreamId: Int): XtreamLiveStream? {
        // With a single channel, wrapping would land back on the current channel, so null is
        // returned instead.
        if (channels.size <= 1) return null
        val idx = indexOf(currentStreamId)
        if (idx < 0) return null
        // Modulo wraps past the end; e.g. size 5 and idx 4 gives (4 + 1) % 5 = 0, the first
        // channel.
        return channels[(idx + 1) % channels.size]
    }

    /**
     * Returns the channel immediately before [currentStreamId] in the visible
     * list, wrapping around to the last channel at the beginning. Returns null
     * when the visible list is empty or has only one element, or when
     * [currentStreamId] is not in it.
     */
    fun previousChannel(currentStreamId: Int): XtreamLiveStream? {
        if (channels.size <= 1) return null
        val idx = indexOf(currentStreamId)
        if (idx < 0) return null
        // Wrapped explicitly because (idx - 1) % size is -1 at idx 0 in Kotlin.
        val prev = if (idx == 0) channels.size - 1 else idx - 1
        return channels[prev]
    }
}
