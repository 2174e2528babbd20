/*
 * Holds the same logout prompt content as composable lambdas sized for television, with explicit
 * font sizes for title and body and wider letter spacing on both button labels. Title and body
 * take no receiver, while the button labels take RowScope so they can fill button content slots.
 */
package com.pelmetix.xcore.ui.account

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

internal object ComposableSingletonsAccountScreenTvKt {
  val logoutDialogTitleTv: @Composable () -> Unit = {
    Text(
      text = "Sair da conta?",
      color = MaterialTheme.colorScheme.onBackground,
      fontSize = 22.sp,
      fontWeight = FontWeight.Bold
    )
  }

  /**
   * A 22.sp line height on 15.sp text spaces out the body's wrapped lines.
   */
  val logoutDialogTextTv: @Composable () -> Unit = {
    Text(
      text = "Você precisará fazer login novamente para acessar seus canais e filmes.",
      color = MaterialTheme.colorScheme.onSurfaceVariant,
      fontSize = 15.sp,
      lineHeight = 22.sp
    )
  }

  val logoutConfirmButtonContentTv: @Composable RowScope.() -> Unit = {
    Text(text = "SAIR", fontWeight = FontWeight.Bold, letterSpacing = 1.5.sp)
  }

  val logoutCancelButtonContentTv: @Composable RowScope.() -> Unit = {
    Text(
      text = "CANCELAR",
      color = MaterialTheme.colorScheme.onSurfaceVariant,
      letterSpacing = 1.5.sp
    )
  }
}
