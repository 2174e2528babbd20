/*
 * Renders one continue-watching card in a lazy row. It takes the progress entry at the given index
 * and finds the catalogue movie with the same stream id. The card's click and focus handlers are
 * small callback objects built from that entry and the card's position. Only the first card
 * carries the shared focus requester.
 */
package com.pelmetix.xcore.ui.movies

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester

internal class ContinueWatchingItemContent(
    private val items: List<com.pelmetix.xcore.data.model.WatchProgress>,
    private val movies: List<com.pelmetix.xcore.data.model.XtreamMovie>,
    private val myFirstCardFocus: FocusRequester,
    private val onMovieClick: (movieId: Int, movieName: String) -> Unit,
    private val onCardFocused: (movie: com.pelmetix.xcore.data.model.XtreamMovie, rowIndex: Int, colIndex: Int) -> Unit,
    private val rowIndex: Int,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val progress = items[index]
        // Cached until the id or the list changes; this is null when no movie's streamId equals
        // progress.movieId, and then focus events are dropped.
        val matchedMovie = remember(progress.movieId, movies) { movies.find { it.streamId == progress.movieId } }
        val firstCardModifier = if (index == 0) Modifier.focusRequester(myFirstCardFocus) else Modifier
        val movieClick = remember(onMovieClick, progress) { ContinueWatchingMovieClick(onMovieClick, progress) }
        // Keyed on every captured value, so a changed index or row rebuilds the handler rather
        // than reporting an old position.
        val cardFocus = remember(matchedMovie, onCardFocused, rowIndex, index) { ContinueWatchingCardFocus(matchedMovie, onCardFocused, rowIndex, index) }
        ContinueWatchingCardTv(
            progress = progress,
            modifier = firstCardModifier,
            onClick = movieClick,
            onFocused = cardFocus,
        )
    }
}
