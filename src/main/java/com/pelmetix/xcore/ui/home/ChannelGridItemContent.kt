package com.pelmetix.xcore.ui.home

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import com.pelmetix.xcore.data.model.ChannelEpg
import com.pelmetix.xcore.data.model.XtreamLiveStream

/** Builds the content of one channel cell in the grid. */
fun channelGridItemContent(
    items: List<XtreamLiveStream>,
    favorites: Set<Int>,
    epgByStreamId: Map<Int, ChannelEpg>,
    broadcasterLogoResId: Int?,
    onChannelClick: (Int, String) -> Unit,
    onChannelLongPress: (XtreamLiveStream) -> Unit,
    onEpgRequested: (Int) -> Unit,
): @Composable LazyGridItemScope.(Int) -> Unit = { index ->
    val channel = items[index]
    ChannelCardGrid(
        stream = channel,
        isFavorite = channel.streamId in favorites,
        epg = epgByStreamId[channel.streamId],
        broadcasterLogoResId = broadcasterLogoResId,
        onClick = onChannelClick,
        onLongPress = { onChannelLongPress(channel) },
        onAppear = { onEpgRequested(channel.streamId) }
    )
}
