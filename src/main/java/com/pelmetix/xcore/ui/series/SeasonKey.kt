/*
 * Turns a per-season key function into an index-based key lookup.
 */
package com.pelmetix.xcore.ui.series

internal class SeasonKey(
    private val key: (item: Int) -> Any,
    private val items: List<Int>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
