/*
 * Maps a lazy-list index to its item's content type; bad indexes throw.
 */
package com.pelmetix.xcore.ui.movies

class SkeletonContentType(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
