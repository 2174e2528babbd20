/*
 * Holds shared slot lambdas for the mobile start screen: a lazy-list item that shows
 * MatchesLoadingRowMobile, and hero image slots that leave an empty full-size box while loading or
 * after a failure.
 */
package com.pelmetix.xcore.ui.start

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImageScope

object ComposableSingletonsStartScreenMobile {
    /**
     * The LazyItemScope receiver lets this serve directly as lazy-list item content.
     */
    internal val matchesLoadingRow: @Composable LazyItemScope.() -> Unit =
        { MatchesLoadingRowMobile() }

    internal val heroImageLoadingPlaceholder: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit =
        { Box(Modifier.fillMaxSize()) }

    internal val heroImageErrorPlaceholder: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Error) -> Unit =
        { Box(Modifier.fillMaxSize()) }
}
