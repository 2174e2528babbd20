/*
 * Focus callback for a genre-row movie card that reports the movie with its row index and column
 * index to the shared handler.
 */
package com.pelmetix.xcore.ui.movies

internal class GenreCardFocus(
    private val movie: com.pelmetix.xcore.data.model.XtreamMovie,
    private val onCardFocused: (movie: com.pelmetix.xcore.data.model.XtreamMovie, rowIndex: Int, colIndex: Int) -> Unit,
    private val rowIndex: Int,
    private val index: Int,
) : () -> Unit {
    override fun invoke() {
        onCardFocused(movie, rowIndex, index)
    }
}
