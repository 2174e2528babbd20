/*
 * Focus callback for a continue-watching card that reports the matched movie with its row and
 * column, and does nothing when no movie matched.
 */
package com.pelmetix.xcore.ui.movies

internal class ContinueWatchingCardFocus(
    private val matchedMovie: com.pelmetix.xcore.data.model.XtreamMovie?,
    private val onCardFocused: (movie: com.pelmetix.xcore.data.model.XtreamMovie, rowIndex: Int, colIndex: Int) -> Unit,
    private val rowIndex: Int,
    private val index: Int,
) : () -> Unit {
    override fun invoke() {
        matchedMovie?.let { onCardFocused(it, rowIndex, index) }
    }
}
