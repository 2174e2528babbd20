package com.pelmetix.xcore.ui.movies

import androidx.compose.runtime.Composable
import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImageScope
import com.pelmetix.xcore.data.model.XtreamMovie
import com.pelmetix.xcore.ui.theme.PosterBox
import com.pelmetix.xcore.ui.theme.PosterImage

/** 2:3 poster of a movie: its stream icon, else its cover, else the title on a placeholder. */
@Composable
fun MoviePosterImage(
    movie: XtreamMovie,
    loading: (@Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit)? = null,
) {
    PosterBox {
        PosterImage(movie.streamIcon?.takeIf { it.isNotBlank() } ?: movie.cover, movie.name, loading)
    }
}
