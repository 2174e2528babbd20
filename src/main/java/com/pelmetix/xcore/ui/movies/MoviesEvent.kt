/*
 * Events for retrying, or removing a movie from continue watching.
 */
package com.pelmetix.xcore.ui.movies

sealed interface MoviesEvent {
    object Retry : MoviesEvent

    data class RemoveFromContinueWatching(val movieId: Int) : MoviesEvent
}
