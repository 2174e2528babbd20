/*
 * Turns a row position into a key by calling the given key function with the index and its series.
 */
package com.pelmetix.xcore.ui.series

import com.pelmetix.xcore.data.model.XtreamSeries

internal class SeriesGenreRowIndexedKey(
    private val key: (Int, XtreamSeries) -> Any,
    private val items: List<XtreamSeries>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
