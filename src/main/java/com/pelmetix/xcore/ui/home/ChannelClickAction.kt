/*
 * Click handler bound to one stream; invoking it passes that stream's id and name to
 * onChannelClick.
 */
package com.pelmetix.xcore.ui.home

import com.pelmetix.xcore.data.model.XtreamLiveStream

internal class ChannelClickAction(
    private val onChannelClick: (streamId: Int, name: String) -> Unit,
    private val stream: XtreamLiveStream,
) : () -> Unit {
    override fun invoke() {
        onChannelClick(stream.streamId, stream.name)
    }
}
