/*
 * Turns a per-stream key function into an index-based key lookup over the held stream list.
 */
package com.pelmetix.xcore.ui.home

import com.pelmetix.xcore.data.model.XtreamLiveStream

class ChannelRowKey(
    private val key: (XtreamLiveStream) -> Any,
    private val items: List<XtreamLiveStream>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
