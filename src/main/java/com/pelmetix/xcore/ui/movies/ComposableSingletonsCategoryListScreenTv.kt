/*
 * Supplies composable lambdas, each created once on an object, for the TV category list: hero
 * image placeholders painted with the theme Background color, a back-button label and a plain
 * loading placeholder. The Loading and Error receivers match the slot types of Coil's
 * SubcomposeAsyncImage, which picks a slot from the painter's current state.
 */
package com.pelmetix.xcore.ui.movies

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight

import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImageScope
import com.pelmetix.xcore.ui.theme.Background

@Suppress("ktlint")
internal object ComposableSingletonsCategoryListScreenTv {
  /**
   * Paints the hero area with Background while it loads instead of leaving it empty.
   */
  internal val heroImageLoadingPlaceholder: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit = {
    Box(modifier = Modifier.fillMaxSize().background(Background))
  }

  /**
   * Uses the same fill as the loading case, so a failed hero image looks the same as one still
   * loading.
   */
  internal val heroImageErrorPlaceholder: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Error) -> Unit = {
    Box(modifier = Modifier.fillMaxSize().background(Background))
  }

  /**
   * Same text and styling as the mobile list's back label.
   */
  internal val backButtonLabel: @Composable RowScope.() -> Unit = {
    Text(text = "← Voltar", color = MaterialTheme.colorScheme.primary, fontWeight =
        FontWeight.SemiBold, style = MaterialTheme.typography.labelLarge)
  }

  /**
   * Has no background, unlike the hero placeholders, so whatever lies behind the image stays
   * visible while it loads.
   */
  internal val imageLoadingPlaceholder: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit = {
    Box(modifier = Modifier.fillMaxSize())
  }
}
