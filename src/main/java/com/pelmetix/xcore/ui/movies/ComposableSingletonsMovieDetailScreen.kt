/*
 * Holds the movie detail screen's two back-button labels as composable lambdas on an object.
 */
package com.pelmetix.xcore.ui.movies

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

@Suppress("ktlint")
internal object ComposableSingletonsMovieDetailScreen {
  /**
   * Plain variant with only the primary color set, so it keeps the default weight and the
   * surrounding text style.
   */
  internal val backButtonLabel: @Composable RowScope.() -> Unit = {
    Text(text = "← Voltar", color = MaterialTheme.colorScheme.primary)
  }

  /**
   * The header variant adds SemiBold weight and labelLarge, matching the list screens' back
   * labels.
   */
  internal val headerBackButtonLabel: @Composable RowScope.() -> Unit = {
    Text(text = "← Voltar", color = MaterialTheme.colorScheme.primary, fontWeight =
        FontWeight.SemiBold, style = MaterialTheme.typography.labelLarge)
  }
}
