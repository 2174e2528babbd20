/*
 * Keys each position by passing its Int item to the key function.
 */
package com.pelmetix.xcore.ui.series

internal class SkeletonGenreRowKey(
    private val key: (Int) -> Any,
    private val items: List<Int>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
