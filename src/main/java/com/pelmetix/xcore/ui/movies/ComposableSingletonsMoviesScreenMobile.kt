/*
 * Collects composable lambdas for the mobile movies screen. They cover a retry label, the title
 * and buttons of a dialog that removes an item from continue watching, and empty placeholders for
 * Coil subcompose image slots. Each is a val on an object, so callers pass one shared instance.
 * The image placeholders draw nothing and only fill the slot, so the layout keeps its size while
 * an image loads or fails.
 */
package com.pelmetix.xcore.ui.movies

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImageScope

@Suppress("ktlint")
internal object ComposableSingletonsMoviesScreenMobile {
  /**
   * The 1.sp letter spacing also appears on both dialog button labels.
   */
  internal val retryButtonLabel: @Composable RowScope.() -> Unit = {
    Text(text = "TENTAR NOVAMENTE", style = MaterialTheme.typography.labelLarge, letterSpacing =
        1.sp)
  }

  internal val posterLoadingPlaceholder: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit = {
    Box(modifier = Modifier.fillMaxSize())
  }

  /**
   * On failure the featured slot stays blank, the same as while the image loads.
   */
  internal val featuredImageErrorPlaceholder: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Error) -> Unit = {
    Box(modifier = Modifier.fillMaxSize())
  }

  /**
   * A plain lambda with no RowScope receiver, which suits a dialog title slot rather than button
   * content.
   */
  internal val removeDialogTitle: @Composable () -> Unit = {
    Text(text = "Remover de Continue Assistindo?", color =
        MaterialTheme.colorScheme.onBackground, fontWeight = FontWeight.Bold)
  }

  /**
   * No color is set, so the text takes the content color of the button that hosts it.
   */
  internal val removeButtonLabel: @Composable RowScope.() -> Unit = {
    Text(text = "REMOVER", fontWeight = FontWeight.Bold, letterSpacing = 1.sp)
  }

  /**
   * Colored onSurfaceVariant, unlike the remove label, which inherits its button's color.
   */
  internal val cancelButtonLabel: @Composable RowScope.() -> Unit = {
    Text(text = "CANCELAR", color = MaterialTheme.colorScheme.onSurfaceVariant, letterSpacing =
        1.sp)
  }

  internal val featuredImageLoadingPlaceholder: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit = {
    Box(modifier = Modifier.fillMaxSize())
  }

  /**
   * The same empty fill as the poster and featured placeholders.
   */
  internal val continueWatchingImageLoadingPlaceholder: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit = {
    Box(modifier = Modifier.fillMaxSize())
  }
}
