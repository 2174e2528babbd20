/*
 * Keeps the fixed parts of a logout confirmation prompt as composable lambdas in one object, so
 * each is built once and passed as a slot: title, body, confirm and cancel labels. Colors come
 * from MaterialTheme whenever a lambda composes.
 */
package com.pelmetix.xcore.ui.account

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

internal object ComposableSingletonsAccountScreenMobileKt {
  val logoutDialogTitle: @Composable () -> Unit = {
    Text(
      text = "Sair da conta?",
      color = MaterialTheme.colorScheme.onBackground,
      fontWeight = FontWeight.Bold
    )
  }

  val logoutDialogText: @Composable () -> Unit = {
    Text(
      text = "Você precisará fazer login novamente para acessar seus canais e filmes.",
      color = MaterialTheme.colorScheme.onSurfaceVariant
    )
  }

  /**
   * The RowScope receiver lets this lambda fill a Material3 button content slot.
   */
  val logoutConfirmButtonContent: @Composable RowScope.() -> Unit = {
    Text(text = "SAIR")
  }

  val logoutCancelButtonContent: @Composable RowScope.() -> Unit = {
    Text(text = "CANCELAR", color = MaterialTheme.colorScheme.onSurfaceVariant)
  }
}
