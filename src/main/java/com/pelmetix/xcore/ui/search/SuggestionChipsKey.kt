/*
 * Turns a per-chip key lambda into an index-based one via items[i].
 */
package com.pelmetix.xcore.ui.search

internal class SuggestionChipsKey(
    private val key: (String) -> Any,
    private val items: List<String>,
) : (Int) -> Any {
    override fun invoke(i: Int): Any {
        return key(items[i])
    }
}
