/*
 * Holds the retry-button label that PlayerContent shows after a stream fails a second time.
 */
package com.pelmetix.xcore.ui.player

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * The lambda is stored in an object, so the same instance is passed on every recomposition.
 */
object ComposableSingletonsPlayerComponents {

    /**
     * Retry label, using the same bold, 1 sp spaced styling as the other action labels.
     */
    internal val retryButtonLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "Tentar novamente",
            fontWeight = FontWeight.Bold,
            letterSpacing = 1.sp,
        )
    }
}
