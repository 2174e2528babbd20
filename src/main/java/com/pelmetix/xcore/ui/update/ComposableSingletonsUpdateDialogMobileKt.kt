/*
 * The phone update dialog's two button labels, passed as button content by UpdateDialogMobile.
 */
package com.pelmetix.xcore.ui.update

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Button contents that capture no state, each created once and shared by every use.
 */
internal object ComposableSingletonsUpdateDialogMobileKt {
  /**
   * Bold with wide letter spacing for the main action; its colour comes from the button's content
   * colour.
   */
  internal val updateNowButtonContent: @Composable RowScope.() -> Unit = {
    Text(text = "ATUALIZAR AGORA", fontWeight = FontWeight.Bold, letterSpacing = 1.sp)
  }

  /**
   * onSurfaceVariant makes the secondary action quieter than the update button.
   */
  internal val laterButtonContent: @Composable RowScope.() -> Unit = {
    Text(text = "DEPOIS", color = MaterialTheme.colorScheme.onSurfaceVariant, letterSpacing = 1.sp)
  }
}
