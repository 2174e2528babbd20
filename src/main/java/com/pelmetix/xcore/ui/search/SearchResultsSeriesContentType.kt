/*
 * Adapts a per-series content-type lambda to an index-based one by looking up items[i] first.
 */
package com.pelmetix.xcore.ui.search

import com.pelmetix.xcore.data.model.XtreamSeries

internal class SearchResultsSeriesContentType(
    private val contentType: (XtreamSeries) -> Any?,
    private val items: List<XtreamSeries>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? {
        return contentType(items[i])
    }
}
