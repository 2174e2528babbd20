/*
 * Holds a back-button label with the same text and theme styling as the movie and mobile copies.
 */
package com.pelmetix.xcore.ui.player

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * An object field, so the lambda is created once and reused across compositions.
 */
object ComposableSingletonsPlayerScreenTv {

    /**
     * Same back label as the movie and mobile screens; colour and style follow MaterialTheme.
     */
    internal val backButtonLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "← Voltar",
            color = MaterialTheme.colorScheme.primary,
            style = MaterialTheme.typography.labelLarge,
        )
    }
}
