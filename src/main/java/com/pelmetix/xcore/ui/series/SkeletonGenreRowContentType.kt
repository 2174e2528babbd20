/*
 * Maps a position to its Int item, then asks contentType for that item's type.
 */
package com.pelmetix.xcore.ui.series

internal class SkeletonGenreRowContentType(
    private val contentType: (Int) -> Any?,
    private val items: List<Int>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
