/*
 * Holds the fixed composable pieces used by the TV series detail screen: button labels for retry
 * and back, plus loading and error placeholders for the header image, episode thumbnails and other
 * images. Each piece is a val on one object, so every caller that reads it gets the same lambda
 * instance. Theme colours are read when the piece composes, not captured. The header placeholders
 * share the theme Background, while thumbnails show nothing while loading and a dimmed play icon
 * on error.
 */
package com.pelmetix.xcore.ui.series

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImageScope
import com.pelmetix.xcore.ui.theme.Background

/**
 * The object is public but every member is internal, so the values can only be read within this
 * module. The labels take a RowScope receiver to fit button content slots. The placeholders take
 * SubcomposeAsyncImageScope and the Coil painter state, which fits the loading and error slots of
 * SubcomposeAsyncImage. Swapping a placeholder into the other slot needs the matching State type.
 */
object ComposableSingletonsSeriesDetailScreenTv {
  // Retry button label
  internal val retryButtonLabel: @Composable RowScope.() -> Unit = {
    Text(
        text = "TENTAR NOVAMENTE",
        fontWeight = FontWeight.Bold,
        letterSpacing = 1.sp
    )
  }

  // Back button label on the error screen
  internal val backButtonLabel: @Composable RowScope.() -> Unit = {
    Text(
        text = "← Voltar",
        color = MaterialTheme.colorScheme.primary
    )
  }

  /**
   * Fills the image area with a solid color while loading; the error state below uses the same
   * color, so a failed load looks the same as a pending one.
   */
  internal val headerImageLoadingPlaceholder: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit = {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Background)
    )
  }

  /**
   * Same color as the loading backdrop above, so the area does not change when loading fails.
   */
  internal val headerImageErrorPlaceholder: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Error) -> Unit = {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Background)
    )
  }

  // Back button label in the header
  internal val headerBackButtonLabel: @Composable RowScope.() -> Unit = {
    Text(
        text = "← Voltar",
        color = MaterialTheme.colorScheme.primary,
        fontWeight = FontWeight.SemiBold,
        style = MaterialTheme.typography.labelLarge
    )
  }

  /**
   * An empty box keeps the image area's full size while loading, showing nothing.
   */
  internal val thumbnailLoadingPlaceholder: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit = {
    Box(
        modifier = Modifier.fillMaxSize()
    )
  }

  // Placeholder with a faded play icon when the episode image fails to load
  internal val thumbnailErrorPlaceholder: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Error) -> Unit = {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
      // Null contentDescription makes screen readers skip the icon as decorative; the primary
      // color at alpha 0.5 keeps it dimmed.
      Icon(
          imageVector = Icons.Filled.PlayArrow,
          contentDescription = null,
          modifier = Modifier.size(40.dp),
          tint = MaterialTheme.colorScheme.primary.copy(alpha = 0.5f)
      )
    }
  }

  /**
   * Empty while loading; there is no error placeholder alongside it here.
   */
  internal val imageLoadingPlaceholder: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit = {
    Box(
        modifier = Modifier.fillMaxSize()
    )
  }
}
