/*
 * Supplies fixed composable lambdas for the Coil subcompose image slots of the TV hero banner: the
 * backdrop, both team crests, the broadcast logo and a generic logo. Each slot draws only an empty
 * Box sized like the final image, so its space is held while loading. The backdrop slots also
 * paint one solid color, making loading and failure look alike. As object vals, the lambdas are
 * created once and reused.
 */
package com.pelmetix.xcore.ui.start

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImageScope

object ComposableSingletonsStartHeroBannerTv {
    internal val backdropLoadingPlaceholder: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit =
        { Box(Modifier.fillMaxSize().background(Color(0xFF0A0A0A))) }

    internal val backdropErrorPlaceholder: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Error) -> Unit =
        { Box(Modifier.fillMaxSize().background(Color(0xFF0A0A0A))) }

    internal val homeCrestLoadingPlaceholder: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit =
        { Box(Modifier.fillMaxSize()) }

    internal val awayCrestLoadingPlaceholder: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit =
        { Box(Modifier.fillMaxSize()) }

    /**
     * The fixed 14 dp size is used for both loading and error, so the logo's area stays the same
     * whatever the outcome.
     */
    internal val broadcastLogoLoadingPlaceholder: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit =
        { Box(Modifier.size(14.dp)) }

    internal val broadcastLogoErrorPlaceholder: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Error) -> Unit =
        { Box(Modifier.size(14.dp)) }

    /**
     * Takes 55% of each incoming constraint: a 100 dp by 100 dp slot gives a 55 dp by 55 dp box.
     */
    internal val logoLoadingPlaceholder: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit =
        { Box(Modifier.fillMaxSize(0.55f)) }
}
