/*
 * Renders the movie at index through MoviePosterCard, and a click passes its streamId and name to
 * onMovieClick.
 */
package com.pelmetix.xcore.ui.search

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.pelmetix.xcore.data.model.XtreamMovie

@Composable
fun LazyItemScope.MovieItem(
    index: Int,
    items: List<XtreamMovie>,
    onMovieClick: (Int, String) -> Unit,
) {
    val movie = items[index]
    // Falls back to cover only when streamIcon is null.
    val poster = movie.streamIcon ?: movie.cover
    MoviePosterCard(movie.name, poster, movie.rating,
        onClick = { onMovieClick(movie.streamId, movie.name) },
    )
}
