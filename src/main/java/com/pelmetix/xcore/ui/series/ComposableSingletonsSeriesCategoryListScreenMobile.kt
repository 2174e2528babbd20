/*
 * Keeps composable lambdas as fields of one singleton object, so each is created once and reused
 * across recompositions rather than allocated again. The back button label draws semibold text in
 * the primary color inside a RowScope, and the placeholder's type fits an async image's loading
 * slot.
 */
package com.pelmetix.xcore.ui.series

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImageScope

/**
 * Wrapper singleton para lambdas Compose (otimização de re-composição).
 */
object ComposableSingletonsSeriesCategoryListScreenMobile {
    // Lambda 1: Conteúdo do botão Voltar
    internal val backButtonLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "← Voltar",
            color = MaterialTheme.colorScheme.primary,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.labelLarge
        )
    }

    /**
     * While loading, fills the slot's available space with an empty Box that has no background, so
     * nothing visible is drawn.
     */
    internal val posterLoadingPlaceholder: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit = {
        Box(modifier = Modifier.fillMaxSize())
    }
}
