/*
 * Keeps fixed composable pieces of the TV series screen: a retry label, the hero content drawn for
 * each SeriesHeroData, and matching opaque loading and error fills for images.
 * heroCrossfadeContent chooses between a skeleton and the full hero only by whether series is
 * present.
 */
package com.pelmetix.xcore.ui.series

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImageScope

// Compose lambdas hoisted to avoid recreating them on every recomposition.
@Suppress("FunctionName", "UNCHECKED_CAST")
internal object ComposableSingletonsSeriesScreenTv {
    /**
     * This captures nothing, so one instance serves every caller.
     */
    internal val retryButtonLabel : @Composable RowScope.() -> Unit = {
            Text("TENTAR NOVAMENTE", letterSpacing = 1.sp)
    }
    /**
     * A null series renders the skeleton. Passing data.series in the else branch relies on a smart
     * cast, which needs series to be a stable val.
     */
    internal val heroCrossfadeContent : @Composable (SeriesHeroData) -> Unit = { data ->
            if (data.series == null) {
                SeriesHeroSkeleton()
            } else {
                // backdrop and seasons are handed on as they are, so SeriesHeroContent decides how
                // to draw them when they hold no value.
                SeriesHeroContent(
                    series = data.series,
                    backdrop = data.backdrop,
                    seasons = data.seasons,
                )
            }
    }
    /**
     * The 0xFF alpha makes the fill opaque. Loading and error draw the same fill, so a failed
     * image looks the same as one still loading.
     */
    internal val imageLoadingPlaceholder : @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit = { _ ->
            Box(
                Modifier
                    .fillMaxSize()
                    .background(color = Color(0xFF0A0A0A)),
            )
    }
    /**
     * Keep this fill in step with imageLoadingPlaceholder. Changing only one makes a failed image
     * look different from a pending one.
     */
    internal val imageErrorPlaceholder : @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Error) -> Unit = { _ ->
            Box(
                Modifier
                    .fillMaxSize()
                    .background(color = Color(0xFF0A0A0A)),
            )
    }
}
