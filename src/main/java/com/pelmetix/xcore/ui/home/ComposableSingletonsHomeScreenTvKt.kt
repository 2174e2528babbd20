/*
 * Supplies the static button labels and dialog text of a TV home screen as composable lambdas held
 * in vals, so the same instances are reused on each recomposition. Four take a RowScope receiver
 * and fit only row-based slots such as button content, while the dialog text has none. Colors and
 * the retry style come from MaterialTheme when composed.
 */
package com.pelmetix.xcore.ui.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

public object ComposableSingletonsHomeScreenTvKt {
  internal val retryButtonContent: @Composable RowScope.() -> Unit = {
    Text(
      text = "TENTAR NOVAMENTE",
      letterSpacing = 1.sp,
      style = MaterialTheme.typography.labelLarge,
    )
  }

  internal val channelActionsDialogText: @Composable () -> Unit = {
    Text(
      text = "O que você quer fazer com esse canal?",
      color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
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
}
