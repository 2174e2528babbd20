/*
 * Keeps the fixed pieces of a channel list screen's UI as composable lambdas stored in vals, so
 * each is built once and the same instance is passed to slot parameters on every recomposition.
 * All but the watch label read MaterialTheme colors when invoked, so they must run inside a
 * composition and take whatever theme is nearest.
 */
package com.pelmetix.xcore.ui.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

public object ComposableSingletonsChannelListScreenKt {
  internal val backButtonContent: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.AutoMirrored.Filled.ArrowBack,
      contentDescription = "Voltar",
      tint = MaterialTheme.colorScheme.primary,
    )
  }

  internal val channelActionsDialogText: @Composable () -> Unit = {
    Text(
      text = "O que você quer fazer com esse canal?",
      color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
  }

  /**
   * The RowScope receiver means it can only go into slots that supply a RowScope, such as
   * Material3 button content.
   */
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
}
