/*
 * Adapts a per-movie content type function to a lookup by index into items.
 */
package com.pelmetix.xcore.ui.movies

import com.pelmetix.xcore.data.model.XtreamMovie

class ItemContentTypeLookup(
    private val contentType: (XtreamMovie) -> Any?,
    private val items: List<XtreamMovie>
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items.get(index))
}
