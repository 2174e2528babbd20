/*
 * Holds content slots for a match transmission dialog. These are bold, letter-spaced labels for
 * the close and cancel buttons and empty 28dp placeholders for dialog images while they load.
 */
package com.pelmetix.xcore.ui.football

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImageScope

/**
 * The primary color sets the close label apart from the muted cancel label below.
 */
val closeButtonLabel: @Composable RowScope.() -> Unit = {
    Text(
        "FECHAR",
        color = MaterialTheme.colorScheme.primary,
        fontWeight = FontWeight.Bold,
        letterSpacing = 1.sp
    )
}

val dialogLoadingIcon: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit = {
    Box(modifier = Modifier.size(28.dp))
}

/**
 * onSurfaceVariant gives cancel lower emphasis than the primary-colored close label.
 */
val cancelButtonLabel: @Composable RowScope.() -> Unit = {
    Text(
        "CANCELAR",
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        fontWeight = FontWeight.Bold,
        letterSpacing = 1.sp
    )
}

/**
 * It has the same 28dp size as dialogLoadingIcon, so either slot reserves identical space while
 * loading.
 */
val dialogLoadingIconAlt: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit = {
    Box(modifier = Modifier.size(28.dp))
}
