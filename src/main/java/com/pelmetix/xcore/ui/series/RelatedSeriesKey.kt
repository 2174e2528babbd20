/*
 * Turns a per-series key function into an index-based key lookup over the related series list.
 */
package com.pelmetix.xcore.ui.series

import com.pelmetix.xcore.data.model.XtreamSeries

internal class RelatedSeriesKey(
    private val key: (item: XtreamSeries) -> Any,
    private val items: List<XtreamSeries>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
