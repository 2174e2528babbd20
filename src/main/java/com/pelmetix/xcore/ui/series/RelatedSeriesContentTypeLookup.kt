/*
 * Turns a content-type function that takes a series into one that takes an index, by looking up
 * the series at that index in items.
 */
package com.pelmetix.xcore.ui.series

import com.pelmetix.xcore.data.model.XtreamSeries

class RelatedSeriesContentTypeLookup(
    private val contentType: (XtreamSeries) -> Any?,
    private val items: List<XtreamSeries>,
) : Function1<Int, Any?> {

    /**
     * An index outside items throws IndexOutOfBoundsException from the list lookup.
     */
    override fun invoke(
        index: Int,
    ): Any? = contentType(items[index])
}
