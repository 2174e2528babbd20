/*
 * Maps an index to key applied to the stream at that position of items.
 */
package com.pelmetix.xcore.ui.search

import com.pelmetix.xcore.data.model.XtreamLiveStream

class LiveChannelKeyOf(private val key: (XtreamLiveStream) -> Any?, private val items: List<XtreamLiveStream>) : Function1<Int, Any?> { override fun invoke(index: Int): Any? = key(items[index]) }
