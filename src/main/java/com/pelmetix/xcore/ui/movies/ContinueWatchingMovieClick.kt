/*
 * Click callback for a continue-watching card that passes the progress entry's movie id and title
 * to the handler.
 */
package com.pelmetix.xcore.ui.movies

internal class ContinueWatchingMovieClick(
    private val onMovieClick: (movieId: Int, movieName: String) -> Unit,
    private val progress: com.pelmetix.xcore.data.model.WatchProgress,
) : () -> Unit {
    override fun invoke() {
        onMovieClick(progress.movieId, progress.title)
    }
}
