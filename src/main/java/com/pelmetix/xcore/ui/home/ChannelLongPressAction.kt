/*
 * Long-press handler bound to one stream; invoking it passes the whole stream to
 * onChannelLongPress.
 */
package com.pelmetix.xcore.ui.home

import com.pelmetix.xcore.data.model.XtreamLiveStream

internal class ChannelLongPressAction(
    private val onChannelLongPress: (XtreamLiveStream) -> Unit,
    private val stream: XtreamLiveStream,
) : () -> Unit {
    override fun invoke() {
        onChannelLongPress(stream)
    }
}
