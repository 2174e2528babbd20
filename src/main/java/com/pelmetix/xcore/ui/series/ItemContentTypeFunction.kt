/*
 * Turns a content-type lambda written for one series into an index-based function by looking each
 * index up in the fixed items list.
 */
package com.pelmetix.xcore.ui.series

import com.pelmetix.xcore.data.model.XtreamSeries

class ItemContentTypeFunction(
    private val contentType: (XtreamSeries) -> Any?,
    private val items: List<XtreamSeries>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentTypeAt(index)

    private fun contentTypeAt(index: Int): Any? = contentType(items[index])
}
