package com.pelmetix.xcore.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.pelmetix.xcore.data.model.ChannelEpg
import com.pelmetix.xcore.data.model.XtreamLiveStream

// Renders one channel card of a horizontal channel row.
private class ChannelRowItemContent(
    private val items: List<XtreamLiveStream>,
    private val favorites: Set<Int>,
    private val epgByStreamId: Map<Int, ChannelEpg>,
    private val row: ChannelRow,
    private val onChannelClick: (Int, String) -> Unit,
    private val onChannelLongPress: (XtreamLiveStream) -> Unit,
    private val onEpgRequested: (Int) -> Unit,
) {
    /**
     * Scope is unused. Each call builds new click lambdas bound to this index's stream.
     */
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val stream = items[index]
        // A stream missing from favorites shows as not favorite, and one missing from the EPG map
        // gets null.
        ChannelCardRowMobile(
            stream = stream,
            isFavorite = favorites.contains(stream.streamId),
            epg = epgByStreamId[stream.streamId],
            broadcasterLogoResId = row.broadcasterLogoResId,
            onClick = { onChannelClick(stream.streamId, stream.name) },
            onLongClick = { onChannelLongPress(stream) },
            onEpgRequested = { onEpgRequested(stream.streamId) },
        )
    }
}
