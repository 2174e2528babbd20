/*
 * Holds a shared Coil subcompose loading slot for a match card crest, drawing an empty box that
 * fills the crest's area until the image arrives.
 */
package com.pelmetix.xcore.ui.start

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImageScope

object ComposableSingletonsMatchCardCompact {
    internal val crestLoadingPlaceholder: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit =
        { Box(Modifier.fillMaxSize()) }
}
