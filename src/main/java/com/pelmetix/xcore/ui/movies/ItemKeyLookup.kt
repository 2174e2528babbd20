/*
 * Turns a per-movie key function into a lookup by index into items.
 */
package com.pelmetix.xcore.ui.movies

import com.pelmetix.xcore.data.model.XtreamMovie

class ItemKeyLookup(
    private val key: (XtreamMovie) -> Any,
    private val items: List<XtreamMovie>
) : (Int) -> Any {
    override fun invoke(index: Int) = key(items.get(index))
}
