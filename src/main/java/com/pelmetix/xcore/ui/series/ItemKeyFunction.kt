/*
 * An index-based key function: a position maps to the key lambda's result for the series at that
 * position in items.
 */
package com.pelmetix.xcore.ui.series

import com.pelmetix.xcore.data.model.XtreamSeries

class ItemKeyFunction(
    private val key: (XtreamSeries) -> Any,
    private val items: List<XtreamSeries>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = keyAt(index)

    private fun keyAt(index: Int): Any = key(items[index])
}
