/*
 * Supplies a loading slot for a match card image: an empty 24dp box that reserves the space until
 * the image finishes loading.
 */
package com.pelmetix.xcore.ui.football

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImageScope

val loadingLogo: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit = {
    Box(modifier = Modifier.size(24.dp))
}
