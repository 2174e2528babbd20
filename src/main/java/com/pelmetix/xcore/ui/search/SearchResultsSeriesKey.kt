/*
 * Adapts a per-series key lambda to an index-based one, resolving items[i] before calling it.
 */
package com.pelmetix.xcore.ui.search

import com.pelmetix.xcore.data.model.XtreamSeries

internal class SearchResultsSeriesKey(
    private val key: (XtreamSeries) -> Any,
    private val items: List<XtreamSeries>,
) : (Int) -> Any {
    override fun invoke(i: Int): Any {
        return key(items[i])
    }
}
