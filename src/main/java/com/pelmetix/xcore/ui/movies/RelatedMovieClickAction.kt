package com.pelmetix.xcore.ui.movies

import com.pelmetix.xcore.data.model.XtreamMovie

/** Click handler for a single related movie card. */
internal class RelatedMovieClickAction(
    private val onMovieClick: (Int, String) -> Unit,
    private val movie: XtreamMovie,
) : () -> Unit {
    /**
     * Hands the callback only the stream id and name, never the whole movie.
     */
    override fun invoke() {
        onMovieClick(movie.streamId, movie.name)
    }
}
