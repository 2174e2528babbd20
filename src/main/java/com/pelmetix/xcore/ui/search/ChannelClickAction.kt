/*
 * Binds one channel to a callback, so each invoke passes that channel's streamId and name.
 */
package com.pelmetix.xcore.ui.search

import com.pelmetix.xcore.data.model.XtreamLiveStream

class ChannelClickAction(private val onChannelClick: (Int, String) -> Unit, private val channel: XtreamLiveStream) : Function0<Unit> { override fun invoke() = onChannelClick(channel.streamId, channel.name) }
