/*
 * Looks up the stream at index and renders it with ChannelCard, and a click passes its streamId
 * and name to onChannelClick.
 */
package com.pelmetix.xcore.ui.search

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.pelmetix.xcore.data.model.XtreamLiveStream

@Composable
fun LazyItemScope.LiveChannelItem(
    index: Int,
    items: List<XtreamLiveStream>,
    onChannelClick: (Int, String) -> Unit,
) {
    val stream = items[index]
    ChannelCard(stream,
        onClick = { onChannelClick(stream.streamId, stream.name) },
    )
}
