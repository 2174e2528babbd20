/*
 * Click callback for a genre-row card that passes the movie's stream id and name to the handler.
 */
package com.pelmetix.xcore.ui.movies

internal class GenreMovieClick(
    private val onMovieClick: (streamId: Int, movieName: String) -> Unit,
    private val movie: com.pelmetix.xcore.data.model.XtreamMovie,
) : () -> Unit {
    override fun invoke() {
        onMovieClick(movie.streamId, movie.name)
    }
}
