/*
 * Renders one cell of the favorites grid. The index picks a stream, its EPG entry is looked up by
 * stream id (null when absent), and both go to the grid card together with the callbacks.
 */
package com.pelmetix.xcore.ui.home

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import com.pelmetix.xcore.data.model.ChannelEpg
import com.pelmetix.xcore.data.model.XtreamLiveStream

// Renders one favorite channel card; every item in this grid is a favorite.
class FavoritesGridItemContent(
    private val items: List<XtreamLiveStream>,
    private val epgByStreamId: Map<Int, ChannelEpg>,
    private val onChannelClick: (Int, String) -> Unit,
    private val onChannelLongPress: (XtreamLiveStream) -> Unit,
    private val onEpgRequested: (Int) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyGridItemScope,
        index: Int,
    ) {
        val stream = items[index]
        // onClick receives the click callback itself, so the card supplies the id and name; the
        // long-press and EPG lambdas are bound to this stream.
        ChannelCardGridMobile(
            stream = stream,
            isFavorite = true,
            epg = epgByStreamId[stream.streamId],
            onClick = onChannelClick,
            onLongClick = { onChannelLongPress(stream) },
            onEpgRequested = { onEpgRequested(stream.streamId) },
        )
    }
}
