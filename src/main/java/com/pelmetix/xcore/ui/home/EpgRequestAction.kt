/*
 * Appear handler bound to one stream; invoking it passes the stream id to onEpgRequested.
 */
package com.pelmetix.xcore.ui.home

import com.pelmetix.xcore.data.model.XtreamLiveStream

internal class EpgRequestAction(
    private val onEpgRequested: (streamId: Int) -> Unit,
    private val stream: XtreamLiveStream,
) : () -> Unit {
    override fun invoke() {
        onEpgRequested(stream.streamId)
    }
}
