package com.pelmetix.xcore.ui.series

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImageScope

/**
 * Wrapper singleton para lambdas Compose (otimização de re-composição).
 * Contém as lambdas renderizadas dentro do SubcomposeAsyncImage e do TextButton.
 */
object ComposableSingletonsSeriesCategoryListScreenTv {
    // Lambda 1: Conteúdo da imagem (Loading state do SubcomposeAsyncImage)
    internal val heroImageLoadingPlaceholder: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit = {
        // Loading state: mostra uma caixa com a cor de fundo
        Box(modifier = Modifier.fillMaxSize().background(Color(0xFF0A0A0A)))
    }

    // Lambda 2: Conteúdo da imagem (Error state do SubcomposeAsyncImage)
    internal val heroImageErrorPlaceholder: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Error) -> Unit = {
        // Fallback: apenas background escuro
        Box(modifier = Modifier.fillMaxSize().background(Color(0xFF0A0A0A)))
    }

    // Lambda 3: Conteúdo do botão Voltar - Usando RowScope
    internal val backButtonLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "← Voltar",
            color = MaterialTheme.colorScheme.primary,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.labelLarge
        )
    }

    // Lambda 4: Conteúdo da imagem (Loading state do SubcomposeAsyncImage)
    internal val imageLoadingPlaceholder: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit = {
        Box(modifier = Modifier.fillMaxSize())
    }
}
