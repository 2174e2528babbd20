/*
 * Builds a lazy-list key for a genre-row position from the index and the movie at that index.
 */
package com.pelmetix.xcore.ui.movies

internal class GenreItemKey(
    private val key: (Int, com.pelmetix.xcore.data.model.XtreamMovie) -> Any,
    private val items: List<com.pelmetix.xcore.data.model.XtreamMovie>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
