/*
 * Holds the static labels and empty-state messages of a mobile home screen as stored composable
 * lambdas, reused as the same instances across recompositions. Their receiver types fix where each
 * may be called: the RowScope ones only in row-based slots such as button content, and the two
 * messages only inside lazy list or lazy grid items. Colors and the retry text style are read from
 * MaterialTheme at composition time.
 */
package com.pelmetix.xcore.ui.home

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

public object ComposableSingletonsHomeScreenMobileKt {
  /**
   * Explicit Text parameters override the matching values of the given style, so the 1.sp letter
   * spacing wins over whatever labelLarge defines.
   */
  internal val retryButtonContent: @Composable RowScope.() -> Unit = {
    Text(
      text = "TENTAR NOVAMENTE",
      letterSpacing = 1.sp,
      style = MaterialTheme.typography.labelLarge,
    )
  }

  /**
   * The LazyItemScope receiver allows this only inside a lazy list item; the Box spans the full
   * width with 32.dp padding on every side, so the centered text sits in the middle of the row.
   */
  internal val noChannelsMessage: @Composable LazyItemScope.() -> Unit = {
    Box(
      modifier = Modifier.fillMaxWidth().padding(32.dp),
      contentAlignment = Alignment.Center,
    ) {
      Text(
        text = "Nenhum canal disponível",
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        textAlign = TextAlign.Center,
      )
    }
  }

  /**
   * Same layout as noChannelsMessage but for a lazy grid item; the text holds a newline, so
   * lineHeight 20.sp sets the spacing between its two lines.
   */
  internal val noFavoritesMessage: @Composable LazyGridItemScope.() -> Unit = {
    Box(
      modifier = Modifier.fillMaxWidth().padding(32.dp),
      contentAlignment = Alignment.Center,
    ) {
      Text(
        text = "Nenhum canal favoritado.\nSegure um canal pra adicionar.",
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        textAlign = TextAlign.Center,
        lineHeight = 20.sp,
      )
    }
  }

  internal val watchButtonContent: @Composable RowScope.() -> Unit = {
    Text(
      text = "\u25B6  ASSISTIR",
      fontWeight = FontWeight.Bold,
      letterSpacing = 1.sp,
    )
  }

  internal val viewScheduleButtonContent: @Composable RowScope.() -> Unit = {
    Text(
      text = "\uD83D\uDCCB Ver programação",
      color = MaterialTheme.colorScheme.primary,
    )
  }

  internal val cancelButtonContent: @Composable RowScope.() -> Unit = {
    Text(
      text = "CANCELAR",
      color = MaterialTheme.colorScheme.onSurfaceVariant,
      letterSpacing = 1.sp,
    )
  }

  internal val channelActionsDialogText: @Composable () -> Unit = {
    Text(
      text = "O que você quer fazer com esse canal?",
      color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
  }
}
