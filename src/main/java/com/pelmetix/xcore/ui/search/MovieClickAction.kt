/*
 * Each invoke passes the captured movie's streamId and name to onMovieClick.
 */
package com.pelmetix.xcore.ui.search

import com.pelmetix.xcore.data.model.XtreamMovie

class MovieClickAction(private val onMovieClick: (Int, String) -> Unit, private val movie: XtreamMovie) : Function0<Unit> { override fun invoke() = onMovieClick(movie.streamId, movie.name) }
