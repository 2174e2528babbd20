/*
 * Maps a lazy-list index to its item's key via the supplied function.
 */
package com.pelmetix.xcore.ui.movies

class GenreRowKey(private val key: (Any?) -> Any, private val items: List<Any?>) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
