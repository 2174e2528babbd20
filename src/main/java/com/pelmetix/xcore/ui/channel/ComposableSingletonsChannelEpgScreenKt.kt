/*
 * Holds two fixed button labels for a row scope, a back label and a bold play label, both drawn in
 * the theme's primary colour and large label style.
 */
package com.pelmetix.xcore.ui.channel

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

internal object ComposableSingletonsChannelEpgScreenKt {
    /**
     * Kept as a val in an object, so the same lambda instance is reused by every caller.
     */
    val backButtonContent: @Composable RowScope.() -> Unit = {
        Text(
            text = "← Voltar",
            color = MaterialTheme.colorScheme.primary,
            style = MaterialTheme.typography.labelLarge,
        )
    }

    val playButtonContent: @Composable RowScope.() -> Unit = {
        Text(
            text = "▶ ASSISTIR",
            color = MaterialTheme.colorScheme.primary,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.labelLarge,
        )
    }
}
