/*
 * Closed set of outcomes for a broadcast click: a streaming-app message, no channel matching the
 * broadcast name, exactly one live stream, or several to pick from.
 */
package com.pelmetix.xcore.ui.football

import com.pelmetix.xcore.data.model.XtreamLiveStream

sealed interface BroadcastClickResult {
    data class StreamingApp(val message: String) : BroadcastClickResult
    data class NotFound(val broadcastName: String) : BroadcastClickResult
    data class SingleChannel(val channel: XtreamLiveStream) : BroadcastClickResult
    data class MultipleChannels(val channels: List<XtreamLiveStream>) : BroadcastClickResult
}
