package com.pelmetix.xcore.ui.search

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp

import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImageScope

// Shared composable lambdas used by the search screen.
internal object ComposableSingletonsSearchScreenKt {
    // Back arrow
    internal val backButtonContent: @Composable () -> Unit = {
        Text(
            text = "\u2190",
            color = MaterialTheme.colorScheme.primary,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleLarge
        )
    }

    // Search field placeholder
    internal val searchPlaceholder: @Composable () -> Unit = {
        Text(
            text = "Canais, filmes, séries...",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }

    // Search field leading icon
    internal val searchLeadingIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Search,
            contentDescription = null,
            tint = MaterialTheme.colorScheme.primary
        )
    }

    // Search field clear icon
    internal val clearQueryButtonContent: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Close,
            contentDescription = "Limpar",
            tint = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }

    // Clear history button label
    internal val clearHistoryButtonContent: @Composable RowScope.() -> Unit = {
        Text(
            text = "Limpar",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.labelSmall
        )
    }

    // Popular section title
    internal val popularSectionTitle: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "\uD83D\uDD25 POPULARES",
            color = MaterialTheme.colorScheme.primary,
            fontWeight = FontWeight.Bold,
            letterSpacing = 2.sp,
            style = MaterialTheme.typography.labelMedium
        )
    }

    // Image loading placeholder
    internal val channelLogoLoading: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit = {
        Box(Modifier.fillMaxSize())
    }

    // Image loading placeholder
    internal val posterLoading: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit = {
        Box(Modifier.fillMaxSize())
    }
}
