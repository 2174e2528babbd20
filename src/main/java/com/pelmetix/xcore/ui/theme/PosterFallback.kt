/*
 * Poster helpers. PosterBox gives the rounded 2:3 slot, and PosterImage or PosterAsyncImage fill
 * it with a cropped image. When there is no url or loading fails, they show the title in
 * PosterFallback instead. The slot and the fallback both use surfaceVariant, so switching between
 * them shows no change of colour.
 */
package com.pelmetix.xcore.ui.theme

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImage
import coil.compose.SubcomposeAsyncImageScope

/** Poster placeholder showing the title when there is no image. */
@Composable
fun PosterFallback(title: String) {
    // Fills whatever parent it is in, so inside PosterBox it covers the whole slot; the 8dp
    // padding keeps the text off the rounded corners.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.surfaceVariant)
            .padding(8.dp),
        contentAlignment = Alignment.Center,
    ) {
        // At most four lines, with the last one ending in an ellipsis, so a long title never
        // spills past the poster.
        Text(
            text = title,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelMedium,
            textAlign = TextAlign.Center,
            maxLines = 4,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/** 2:3 poster slot with rounded corners on the surface variant colour. */
@Composable
fun PosterBox(content: @Composable BoxScope.() -> Unit) {
    // Width comes from the parent and height follows it, so a 120dp wide slot is 180dp tall. clip
    // precedes background, so the fill is rounded too.
    Box(
        modifier = Modifier.fillMaxWidth()
            .aspectRatio(2f / 3f)
            .clip(RoundedCornerShape(8.dp))
            .background(MaterialTheme.colorScheme.surfaceVariant),
        content = content,
    )
}

/** Poster image from url; [PosterFallback] with the title when url is blank or the image fails. */
@Composable
fun PosterImage(
    url: String?,
    title: String,
    loading: (@Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit)? = null,
) {
    // isNullOrBlank sends null, empty and whitespace-only urls such as "  " straight to the
    // fallback, so no load is started for them.
    if (!url.isNullOrBlank()) {
        PosterAsyncImage(url, title, loading)
    } else {
        PosterFallback(title = title)
    }
}

/** Poster image loaded from url as it is; [PosterFallback] with the title when it fails. */
@Composable
fun PosterAsyncImage(
    url: String?,
    title: String,
    loading: (@Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit)? = null,
) {
    // The caller's loading content is passed through as given, and an error always shows the
    // fallback with the same title.
    SubcomposeAsyncImage(
        model = url,
        contentDescription = title,
        modifier = Modifier.fillMaxSize(),
        loading = loading,
        error = { PosterFallback(title = title) },
        contentScale = ContentScale.Crop,
    )
}
