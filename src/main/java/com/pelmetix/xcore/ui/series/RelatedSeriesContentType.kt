/*
 * Maps a lazy-list index to the content type that the given function computes for that related
 * series.
 */
package com.pelmetix.xcore.ui.series

import com.pelmetix.xcore.data.model.XtreamSeries

internal class RelatedSeriesContentType(
    private val contentType: (item: XtreamSeries) -> Any?,
    private val items: List<XtreamSeries>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
