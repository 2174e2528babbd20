/*
 * Renders the TV movie card for one lazy grid index, taking the movie from items and passing its
 * clicks (as streamId and name) and its focus events to the held callbacks.
 */
package com.pelmetix.xcore.ui.movies

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import com.pelmetix.xcore.data.model.XtreamMovie

class MovieGridItem(
    private val items: List<XtreamMovie>,
    private val movies: List<XtreamMovie>,
    private val firstCardFocus: FocusRequester,
    private val onMovieClick: (Int, String) -> Unit,
    private val onCardFocused: (XtreamMovie) -> Unit
) {
    @Composable
    operator fun invoke(
        scope: LazyGridItemScope,
        index: Int
    ) {
        val movie = items.get(index)
        // firstCardFocus is attached only when this movie's streamId matches the first entry of
        // movies, which must not be empty or first() throws.
        CategoryMovieCardTv(
            movie = movie,
            focusModifier = if (movie.streamId == movies.first().streamId) Modifier.focusRequester(
                firstCardFocus
            ) else Modifier,
            onClick = { onMovieClick(movie.streamId, movie.name) },
            onFocused = { onCardFocused(movie) }
        )
    }

}
