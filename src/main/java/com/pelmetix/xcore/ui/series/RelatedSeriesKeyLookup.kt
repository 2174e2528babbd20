/*
 * Turns a key function that takes a series into one that takes an index, by applying it to the
 * series at that index in items.
 */
package com.pelmetix.xcore.ui.series

import com.pelmetix.xcore.data.model.XtreamSeries

class RelatedSeriesKeyLookup(
    private val key: (XtreamSeries) -> Any,
    private val items: List<XtreamSeries>,
) : Function1<Int, Any> {

    override fun invoke(
        index: Int,
    ): Any = key(items[index])
}
