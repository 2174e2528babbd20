/*
 * Turns a per-chip content-type lambda into an index-based one via items[i].
 */
package com.pelmetix.xcore.ui.search

internal class SuggestionChipsItemContentType(
    private val contentType: (String) -> Any?,
    private val items: List<String>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? {
        return contentType(items[i])
    }
}
