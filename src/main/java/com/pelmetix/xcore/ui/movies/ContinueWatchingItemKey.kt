/*
 * Builds a lazy-list key for a position by passing the index and its progress entry to the
 * supplied key function.
 */
package com.pelmetix.xcore.ui.movies

internal class ContinueWatchingItemKey(
    private val key: (Int, com.pelmetix.xcore.data.model.WatchProgress) -> Any,
    private val items: List<com.pelmetix.xcore.data.model.WatchProgress>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
