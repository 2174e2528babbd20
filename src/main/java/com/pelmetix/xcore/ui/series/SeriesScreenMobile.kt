/*
 * Renders the phone series home screen from SeriesViewModel. It shows a header with an account
 * button, then an error panel or loading skeletons, a continue-watching row, and one horizontal
 * row per genre with an optional recommended row first. Everything sits in a single LazyColumn
 * whose items are keyed, so they keep their identity as the state changes. A long press on a
 * continue-watching card can place it in itemToRemove, which opens a confirmation dialog.
 * Confirming sends RemoveFromContinueWatching, and clearing the holder closes the dialog. The rest
 * of the file holds the cards and skeleton rows these lists draw.
 */
package com.pelmetix.xcore.ui.series

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil.compose.SubcomposeAsyncImage
import com.pelmetix.xcore.data.model.XtreamSeries
import com.pelmetix.xcore.ui.theme.PosterBox
import com.pelmetix.xcore.ui.theme.PosterImage
import org.koin.compose.viewmodel.koinViewModel

/**
 * bottomPadding reserves space at the end of the list and is added to a fixed 16 dp.
 */
@Composable
fun SeriesScreenMobile(
    onSeriesClick: (Int, String) -> Unit,
    onCategoryClick: (String, String) -> Unit,
    onAccountClick: () -> Unit,
    bottomPadding: Dp,
) {
    val viewModel: SeriesViewModel = koinViewModel()
    val state by viewModel.state.collectAsStateWithLifecycle()
    // Holds the card awaiting removal confirmation; null means no dialog is shown. The holder
    // itself is passed down so item content can set it directly.
    val itemToRemove = remember { mutableStateOf<ContinueWatchingSeriesItem?>(null) }
    // Recomputed only when the state object changes, with the recommended row placed first when
    // present. For example, a null recommendedRow and three genre rows give three rows, while a
    // non-null recommendedRow gives four.
    val rows = remember(state) { listOfNotNull(state.recommendedRow) + state.genreRows }
    val continueWatching = state.continueWatchingSeries
    val error = state.errorMessage

    LazyColumn(
        modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background),
        contentPadding = PaddingValues(bottom = bottomPadding + 16.dp),
    ) {
        item(key = "header") {
            Row(
                modifier = Modifier.fillMaxWidth().padding(start = 16.dp, end = 4.dp, top = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = "Séries",
                    color = MaterialTheme.colorScheme.onBackground,
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.weight(1f),
                )
                IconButton(onClick = onAccountClick) {
                    Icon(Icons.Filled.AccountCircle, contentDescription = "Conta")
                }
            }
        }
        // The error panel replaces the content only when no series are loaded; with series
        // present, the error is not shown here.
        if (error != null && state.series.isEmpty()) {
            item(key = "error") {
                Column(
                    modifier = Modifier.fillMaxWidth().padding(32.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(error, color = MaterialTheme.colorScheme.onBackground)
                    Spacer(Modifier.height(16.dp))
                    Button(
                        onClick = { viewModel.onEvent(SeriesEvent.Retry) },
                        content = ComposableSingletonsSeriesScreenMobile.retryButtonLabel,
                    )
                }
            }
        } else if (state.loadingPhase == LoadingPhase.INITIAL) {
            // Three skeleton rows with blank titles appear while loadingPhase is INITIAL, but
            // never together with the error panel.
            items(3) { SkeletonSeriesGenreRowMobile(categoryName = "") }
        }
        // The continue-watching and genre rows do not depend on the error or skeleton branch, so
        // they can appear below skeletons.
        if (continueWatching.isNotEmpty()) {
            item(key = "continue") {
                Column(Modifier.padding(vertical = 8.dp)) {
                    SeriesRowTitleMobile("Continue Assistindo")
                    LazyRow(
                        contentPadding = PaddingValues(horizontal = 16.dp),
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        // Keyed by seriesId. ContinueWatchingItemContent receives itemToRemove so
                        // that an item can be queued for the dialog.
                        items(
                            count = continueWatching.size,
                            key = ContinueWatchingItemKey({ it.series.seriesId }, continueWatching),
                            contentType = ContinueWatchingItemContentType(ContinueWatchingItemNoKey, continueWatching),
                        ) { index ->
                            ContinueWatchingItemContent(continueWatching, onSeriesClick, itemToRemove)(this, index)
                        }
                    }
                }
            }
        }
        // The row_ prefix keeps these keys apart from the header, error and continue keys.
        // categoryId must still be unique across rows, because duplicate keys make LazyColumn
        // throw.
        items(
            count = rows.size,
            key = LoadedContentItemKey({ "row_" + it.categoryId }, rows),
            contentType = LoadedContentItemContentType(LoadedContentItemNoKey, rows),
        ) { index ->
            LoadedContentItemContent(rows, onSeriesClick, onCategoryClick)(this, index)
        }
    }

    // Read into a local so the confirm lambda still holds this item after the holder is cleared.
    val pending = itemToRemove.value
    if (pending != null) {
        // Dismissing and cancelling only clear the holder. Only confirm removes, using the movieId
        // from the item's lastEpisodeProgress.
        AlertDialog(
            onDismissRequest = { itemToRemove.value = null },
            title = ComposableSingletonsSeriesScreenMobile.removeDialogTitle,
            confirmButton = {
                TextButton(
                    onClick = {
                        viewModel.onEvent(SeriesEvent.RemoveFromContinueWatching(pending.lastEpisodeProgress.movieId))
                        itemToRemove.value = null
                    },
                    content = ComposableSingletonsSeriesScreenMobile.removeButtonLabel,
                )
            },
            dismissButton = {
                TextButton(
                    onClick = { itemToRemove.value = null },
                    content = ComposableSingletonsSeriesScreenMobile.cancelButtonLabel,
                )
            },
        )
    }
}

@Composable
private fun SeriesRowTitleMobile(title: String, modifier: Modifier = Modifier) {
    Text(
        text = title,
        color = MaterialTheme.colorScheme.onBackground,
        fontSize = 16.sp,
        fontWeight = FontWeight.Bold,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
        modifier = modifier.padding(start = 16.dp, bottom = 6.dp),
    )
}

@Composable
fun SeriesGenreRowMobile(
    row: SeriesGenreRow,
    onSeriesClick: (Int, String) -> Unit,
    onCategoryClick: () -> Unit,
) {
    Column(Modifier.padding(vertical = 8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            SeriesRowTitleMobile(row.categoryName, Modifier.weight(1f))
            if (row.hasMore) {
                TextButton(onClick = onCategoryClick) { Text("Ver todos") }
            }
        }
        LazyRow(
            contentPadding = PaddingValues(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            items(
                count = row.series.size,
                key = SeriesGenreItemKey({ it.seriesId }, row.series),
                contentType = SeriesGenreItemContentType(SeriesGenreItemNoKey, row.series),
            ) { index ->
                SeriesGenreItemContent(row.series, onSeriesClick)(this, index)
            }
        }
    }
}

@Composable
fun SkeletonSeriesGenreRowMobile(categoryName: String) {
    // Placeholder keys 0 to 4 are remembered so they stay stable across recompositions; the key
    // lambda casts each one back to Int.
    val placeholders = remember { List<Any?>(5) { it } }
    Column(Modifier.padding(vertical = 8.dp)) {
        SeriesRowTitleMobile(categoryName)
        LazyRow(
            contentPadding = PaddingValues(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            userScrollEnabled = false,
        ) {
            items(
                count = placeholders.size,
                key = SeriesGenreRowItemsKey({ it as Int }, placeholders),
                contentType = SeriesGenreRowItemsContentType(SkeletonSeriesGenreItemNoKey, placeholders),
            ) { index ->
                SeriesGenreRowItemContent(placeholders)(this, index)
            }
        }
    }
}

@Composable
fun GenreSeriesCardMobile(series: XtreamSeries, onClick: () -> Unit) {
    // The caller has already bound the click callback to this series, so the card passes no
    // arguments.
    Column(Modifier.width(110.dp).clickable(onClick = onClick)) {
        PosterBox {
            PosterImage(series.cover, series.name, loading = ComposableSingletonsSeriesScreenMobile.posterLoadingPlaceholder)
        }
        Text(
            text = series.name,
            color = MaterialTheme.colorScheme.onBackground,
            fontSize = 12.sp,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.padding(top = 4.dp),
        )
    }
}

@Composable
fun SkeletonSeriesCardMobile() {
    // A fixed 110 dp wide grey block with a 2:3 ratio that fills a poster slot while rows load.
    Box(
        Modifier
            .width(110.dp)
            .aspectRatio(2f / 3f)
            .clip(RoundedCornerShape(8.dp))
            .background(Color(0xFF1E1E1E))
    )
}

/**
 * combinedClickable needs the ExperimentalFoundationApi opt-in; a tap calls onClick and a long
 * press calls onRemove.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun ContinueWatchingSeriesCardMobile(
    item: ContinueWatchingSeriesItem,
    onClick: () -> Unit,
    onRemove: () -> Unit,
) {
    val progress = item.lastEpisodeProgress
    Column(Modifier.width(200.dp).combinedClickable(onClick = onClick, onLongClick = onRemove)) {
        Box(
            Modifier
                .fillMaxWidth()
                .aspectRatio(16f / 9f)
                .clip(RoundedCornerShape(8.dp))
                .background(MaterialTheme.colorScheme.surfaceVariant),
            contentAlignment = Alignment.BottomStart,
        ) {
            // Uses the progress entry's streamIcon and falls back to the series cover.
            SubcomposeAsyncImage(
                model = progress.streamIcon ?: item.series.cover,
                contentDescription = item.series.name,
                modifier = Modifier.fillMaxSize(),
                loading = ComposableSingletonsSeriesScreenMobile.continueWatchingImageLoadingPlaceholder,
                error = ComposableSingletonsSeriesScreenMobile.continueWatchingImageErrorPlaceholder,
                contentScale = ContentScale.Crop,
            )
            // Always drawn, unlike in EpisodeCardHbo, because lastEpisodeProgress is read here as
            // non-null.
            LinearProgressIndicator(
                progress = { progress.progressFraction },
                modifier = Modifier.fillMaxWidth().height(3.dp),
            )
        }
        Text(
            text = item.series.name,
            color = MaterialTheme.colorScheme.onBackground,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.padding(top = 4.dp),
        )
        // The second line shows the progress entry's resumeLabel in the muted on-surface-variant
        // colour.
        Text(text = progress.resumeLabel, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 11.sp)
    }
}
