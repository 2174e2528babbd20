/*
 * Holds two composable lambdas as vals on an object, so the mobile category list screen passes the
 * same instances on every recomposition instead of building new lambdas.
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

import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImageScope

@Suppress("ktlint")
internal object ComposableSingletonsCategoryListScreenMobile {
  /**
   * Has a RowScope receiver, so it fits a button's row content slot. Its text and styling match
   * the TV list's back label and the detail header's back label.
   */
  internal val backButtonLabel: @Composable RowScope.() -> Unit = {
    Text(text = "← Voltar", color = MaterialTheme.colorScheme.primary, fontWeight =
        FontWeight.SemiBold, style = MaterialTheme.typography.labelLarge)
  }

  /**
   * An empty full-size Box reserves the poster's space while the image loads, without drawing
   * anything.
   */
  internal val posterLoadingPlaceholder: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit = {
    Box(modifier = Modifier.fillMaxSize())
  }
}
