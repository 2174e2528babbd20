/*
 * Renders one movie card in a genre row. It picks the movie at the given index and attaches the
 * shared focus requester only to the first card. Its click and focus callback objects are built
 * from the movie and its position. Unlike the continue-watching card, focus is always reported,
 * because the movie comes straight from the list.
 */
package com.pelmetix.xcore.ui.movies

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester

internal class GenreItemContent(
    private val items: List<com.pelmetix.xcore.data.model.XtreamMovie>,
    private val myFirstCardFocus: FocusRequester,
    private val onMovieClick: (streamId: Int, movieName: String) -> Unit,
    private val onCardFocused: (movie: com.pelmetix.xcore.data.model.XtreamMovie, rowIndex: Int, colIndex: Int) -> Unit,
    private val rowIndex: Int,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val movie = items[index]
        val firstCardModifier = if (index == 0) Modifier.focusRequester(myFirstCardFocus) else Modifier
        val movieClick = remember(onMovieClick, movie) { GenreMovieClick(onMovieClick, movie) }
        // Rebuilt when the index or row changes, so focus reports the card's current position.
        val cardFocus = remember(onCardFocused, movie, rowIndex, index) { GenreCardFocus(movie, onCardFocused, rowIndex, index) }
        MovieCardTv(
            movie = movie,
            modifier = firstCardModifier,
            onClick = movieClick,
            onFocused = cardFocus,
        )
    }
}
