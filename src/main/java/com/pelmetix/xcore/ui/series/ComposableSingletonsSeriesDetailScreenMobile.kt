/*
 * Holds fixed composable lambdas as top-level values, so the same instance can be passed to
 * Compose slot parameters: three button labels with a RowScope receiver and five image-state slots
 * for Coil's SubcomposeAsyncImageScope, each taking a Loading or Error state. None of them reads
 * its receiver or its state argument, so each draws the same UI every time, with theme colors read
 * from MaterialTheme during composition. The loading slots draw only an empty full-size Box, so
 * the image area keeps its space but stays blank until the request finishes.
 */
package com.pelmetix.xcore.ui.series

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImageScope
import com.pelmetix.xcore.ui.theme.Background

/**
 * The RowScope receiver matches the content slot of Material3 buttons; the label is bold with 1sp
 * letter spacing.
 */
internal val retryButtonLabel: @Composable() (RowScope.() -> Unit) = @Composable {
    Text(
        text = "TENTAR NOVAMENTE",
        fontWeight = FontWeight.Bold,
        letterSpacing = 1.sp
    )
}

/**
 * Keeps the default text style and weight, and sets only the primary color, unlike
 * headerBackButtonLabel.
 */
internal val backButtonLabel: @Composable() (RowScope.() -> Unit) = @Composable {
    Text(
        text = "← Voltar",
        color = MaterialTheme.colorScheme.primary
    )
}

internal val gradientImageLoading: @Composable() (SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit) = @Composable {
        Box(modifier = Modifier.fillMaxSize())
    }

/**
 * Brush.linearGradient with no start or end runs from the top-left to the bottom-right corner,
 * through a 40%-alpha primary, and ends at the Background color from the theme package.
 */
internal val gradientImageError: @Composable() (SubcomposeAsyncImageScope.(AsyncImagePainter.State.Error) -> Unit) = @Composable {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    brush = Brush.linearGradient(listOf(
                        Color(0xFF1F1F1F),
                        MaterialTheme.colorScheme.primary.copy(alpha = 0.4f),
                        Background,
                    ))
                )
        )
    }

/**
 * Same text as backButtonLabel, but the explicit SemiBold weight overrides the weight of the
 * labelLarge style.
 */
internal val headerBackButtonLabel: @Composable() (RowScope.() -> Unit) = @Composable {
        Text(
            text = "← Voltar",
            color = MaterialTheme.colorScheme.primary,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.labelLarge
        )
    }

internal val imageLoadingPlaceholder: @Composable() (SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit) = @Composable {
        Box(modifier = Modifier.fillMaxSize())
    }

/**
 * Draws the same empty placeholder as imageLoadingPlaceholder and gradientImageLoading.
 */
internal val thumbnailLoadingPlaceholder: @Composable() (SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit) = @Composable {
        Box(modifier = Modifier.fillMaxSize())
    }

/**
 * Shows a centered 32dp play icon in half-alpha primary; its contentDescription is null, so
 * accessibility services treat it as decorative.
 */
internal val thumbnailErrorPlaceholder: @Composable() (SubcomposeAsyncImageScope.(AsyncImagePainter.State.Error) -> Unit) = @Composable {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) { Icon(
            imageVector = Icons.Filled.PlayArrow,
            contentDescription = null,
            modifier = Modifier.size(32.dp),
            tint = MaterialTheme.colorScheme.primary.copy(alpha = 0.5f)
        )
         }
    }
