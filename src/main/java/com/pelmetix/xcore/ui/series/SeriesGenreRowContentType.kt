/*
 * Gives each series item a null content type; the lookup still throws for an out-of-range index.
 */
package com.pelmetix.xcore.ui.series

import com.pelmetix.xcore.data.model.XtreamSeries

internal class SeriesGenreRowContentType(
    private val items: List<XtreamSeries>
) : (Int) -> String? {
    override fun invoke(index: Int): String? {
        items[index]
        return null
    }
}
