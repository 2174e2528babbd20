/*
 * Turns a per-stream content-type function into an index-based one by looking up the stream at
 * that index in the held list.
 */
package com.pelmetix.xcore.ui.home

import com.pelmetix.xcore.data.model.XtreamLiveStream

class ChannelRowContentType(
    private val contentType: (XtreamLiveStream) -> Any?,
    private val items: List<XtreamLiveStream>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
