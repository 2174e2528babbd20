/*
 * Holds the TV movies screen's composable lambdas: a retry label, the content for a hero
 * crossfade, and image placeholders. The crossfade lambda takes a Triple of an optional movie, a
 * title and an overview, which it destructures in its parameter list. It chooses what to show from
 * the movie alone.
 */
package com.pelmetix.xcore.ui.movies

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.sp

import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImageScope

import com.pelmetix.xcore.data.model.XtreamMovie
import com.pelmetix.xcore.ui.theme.Background

import kotlin.Triple

@Suppress("ktlint")
internal object ComposableSingletonsMoviesScreenTv {
  /**
   * Only letter spacing is set, so the text style and color come from the surrounding button.
   */
  internal val retryButtonLabel: @Composable RowScope.() -> Unit = {
    Text(text = "TENTAR NOVAMENTE", letterSpacing = 1.sp)
  }

  // Shows a skeleton while no hero movie is available yet
  internal val heroCrossfadeContent: @Composable (Triple<XtreamMovie?, String, String>) -> Unit =
      { (movie, title, overview) ->
    if (movie == null) {
      // The title and overview are ignored here, because a null movie alone decides this branch,
      // even when both strings are filled.
      HeroSkeleton()
    } else {
      // The movie is smart-cast to non-null here, and the title and overview are passed alongside
      // it.
      HeroContent(movie, title, overview)
    }
  }

  /**
   * Both placeholders paint the theme Background, so a failed image looks the same as one still
   * loading.
   */
  internal val imageLoadingPlaceholder: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit = {
    Box(modifier = Modifier.fillMaxSize().background(Background))
  }

  internal val imageErrorPlaceholder: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Error) -> Unit = {
    Box(modifier = Modifier.fillMaxSize().background(Background))
  }
}
