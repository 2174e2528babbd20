/*
 * Holds shared composable lambdas for the movie player screen: the top-bar back label, the loading
 * and error slots of the next-episode thumbnail, and the cancel and play-now buttons of the
 * autoplay card. MoviePlayerScreen passes them as content or slot arguments, so each receiver must
 * match its slot: RowScope for button content and SubcomposeAsyncImageScope for image states.
 */
package com.pelmetix.xcore.ui.player

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImageScope

/**
 * Fixed composable lambdas that capture nothing, so each is one shared instance reused on every
 * recomposition.
 */
object ComposableSingletonsMoviePlayerScreen {

    /**
     * Back label; colour and style are read from MaterialTheme at composition, so they follow
     * theme changes.
     */
    internal val backButtonLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "← Voltar",
            color = MaterialTheme.colorScheme.primary,
            style = MaterialTheme.typography.labelLarge,
        )
    }

    /**
     * An empty box fills the image slot while loading, so the layout keeps its size.
     */
    internal val thumbnailLoadingPlaceholder: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit = {
        Box(modifier = Modifier.fillMaxSize())
    }

    /**
     * Error slot of the next-episode thumbnail. It fills the whole image area, which
     * MoviePlayerScreen sizes at 16:9, so the card keeps its height even when no picture loads.
     */
    internal val thumbnailErrorPlaceholder: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Error) -> Unit = {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center,
        ) {
            // When the image fails, a centred 48 dp play icon stands in. A null description keeps
            // it out of accessibility.
            Icon(
                imageVector = Icons.Filled.PlayArrow,
                contentDescription = null,
                modifier = Modifier.size(48.dp),
                tint = MaterialTheme.colorScheme.primary,
            )
        }
    }

    /**
     * Label of the text button that calls cancelAutoPlay in the next-episode card.
     */
    internal val cancelButtonLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "CANCELAR",
            fontWeight = FontWeight.Bold,
            letterSpacing = 1.sp,
        )
    }

    /**
     * Same bold, 1 sp spaced styling as the cancel label, so both actions match.
     */
    internal val playNowButtonLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "▶ TOCAR AGORA",
            fontWeight = FontWeight.Bold,
            letterSpacing = 1.sp,
        )
    }
}
