/*
 * Provides the TV building blocks for the football screen. These are button labels with no
 * typography style, a hero slot that chooses between skeleton and content from a nullable match,
 * and empty fixed-size boxes for image loading and error slots.
 */
package com.pelmetix.xcore.ui.football

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImageScope

import com.pelmetix.xcore.data.model.FootballMatch

val retryButtonLabelTv: @Composable RowScope.() -> Unit = {
    Text(text = "TENTAR NOVAMENTE", letterSpacing = 1.sp)
}

val updateButtonLabelTv: @Composable RowScope.() -> Unit = {
    Text(text = "ATUALIZAR", letterSpacing = 1.sp)
}

// Shows a skeleton until the featured match is available.
val heroOrSkeleton: @Composable (FootballMatch?) -> Unit = { match ->
    if (match == null) {
        // A null match means there is no featured match yet, so the skeleton fills the hero area
        // instead.
        FootballHeroSkeleton(
        )
    } else {
        // A non-null match is passed straight to the content composable, and recomposition swaps
        // the branch when the argument changes.
        FootballHeroContent(
            match,
        )
    }
}

/**
 * The empty box spans the image bounds, so the layout keeps its size until loading ends.
 */
val loadingPlaceholderFull: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit = {
    Box(modifier = Modifier.fillMaxSize())
}

val loadingIconSmall: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit = {
    Box(modifier = Modifier.size(14.dp))
}

/**
 * It has the same 14dp size as the small loading box, so a failed load keeps the icon's footprint.
 */
val errorIconSmall: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Error) -> Unit = {
    Box(modifier = Modifier.size(14.dp))
}
