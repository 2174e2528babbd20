/*
 * Maps an index to contentType of the stream at that position, and an index outside items throws.
 */
package com.pelmetix.xcore.ui.search

import com.pelmetix.xcore.data.model.XtreamLiveStream

class LiveChannelContentTypeOf(private val contentType: (XtreamLiveStream) -> Any?, private val items: List<XtreamLiveStream>) : Function1<Int, Any?> { override fun invoke(index: Int): Any? = contentType(items[index]) }
