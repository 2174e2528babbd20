/*
 * Wraps a key function over a list so keys can be asked for by index instead of by item.
 */
package com.pelmetix.xcore.ui.movies

/**
 * Looks up items[index] and applies key to it; an out-of-range index throws.
 */
class SkeletonGenreRowKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int) = key(items[index])
}
