/*
 * Holds a single composable lambda showing a bold "Fechar" text in an object, so the same instance
 * is reused across recompositions instead of being rebuilt.
 */
package com.pelmetix.xcore.ui.refresh

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

internal object ComposableSingletonsRefreshProgressOverlayKt {

    // Content of the overlay's close button
    val closeButtonContent: @Composable RowScope.() -> Unit = {
        Text("Fechar", fontWeight = FontWeight.Bold)
    }
}
