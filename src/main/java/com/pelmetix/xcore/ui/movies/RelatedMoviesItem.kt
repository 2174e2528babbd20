package com.pelmetix.xcore.ui.movies

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.pelmetix.xcore.data.model.XtreamMovie

/**
 * Content of one item in the related movies row: shows the card for the movie at
 * [invoke]'s index and forwards its clicks to `onMovieClick`.
 */
internal class RelatedMoviesItem(
    private val items: List<XtreamMovie>,
    private val onMovieClick: (streamId: Int, name: String) -> Unit,
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        // index must lie within items; an out-of-range index throws.
        val movie = items[index]
        // Keyed on both the callback and the movie, so one action instance survives recomposition
        // and is rebuilt only when either changes.
        val onClick = remember(onMovieClick, movie) { RelatedMovieClickAction(onMovieClick, movie) }
        RelatedMovieCard(movie = movie, onClick = onClick)
    }
}
