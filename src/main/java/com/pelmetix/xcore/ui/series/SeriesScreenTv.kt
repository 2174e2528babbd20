/*
 * Builds the TV series browse screen from SeriesViewModel's state as one vertical list: a hero
 * banner, an optional continue-watching row, then one row per recommended or genre category. The
 * onCardFocused callback given to the row contents records the focused series and the list index
 * of its row. The row index scrolls the list to that row at once. The series reaches
 * HeroSeriesStateCollector only after 300 ms without another focus change, and each new hero is
 * then passed with the view model to EnsureHeroDataCollector. rowKeys mirrors the list's item
 * order, and the shared registry lets the screen give initial focus to the first loaded row.
 */
package com.pelmetix.xcore.ui.series

import androidx.compose.animation.Crossfade
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.LocalBringIntoViewSpec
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
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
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
import com.pelmetix.xcore.data.repository.TelemetryClient
import com.pelmetix.xcore.ui.theme.PosterImage
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.filterNotNull
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

@OptIn(ExperimentalFoundationApi::class, FlowPreview::class)
@Composable
fun SeriesScreenTv(
    onSeriesClick: (Int, String) -> Unit,
    onCategoryClick: (String, String) -> Unit,
    bottomPadding: Dp,
) {
    val viewModel: SeriesViewModel = koinViewModel()
    val telemetryClient: TelemetryClient = koinInject()
    val state by viewModel.state.collectAsStateWithLifecycle()
    // One registry serves the whole screen: each row looks up its first card's focus requester in
    // it by row key, and the initial-focus effect below uses the same keys.
    val registry = remember { TvSeriesRowFocusRegistry() }
    val listState = rememberLazyListState()
    // Set on every focus change; the hero only follows it through the debounce below.
    val focusedSeries = remember { mutableStateOf<XtreamSeries?>(null) }
    // Null until a debounced focus arrives; until then the hero falls back to the first featured
    // series.
    val heroSeries = remember { mutableStateOf<XtreamSeries?>(null) }
    // List index of the focused card's row, the same index the list scrolls to; null before any
    // card is focused.
    val focusedRowIndex = remember { mutableStateOf<Int?>(null) }
    // Time of the last scroll this screen started itself, shared with the unexpected-scroll
    // reporter.
    val lastScrollToItemAtMs = remember { mutableStateOf(0L) }
    // Read and written in this file only through the reporter; remember keeps it across
    // recompositions.
    val unexpectedScrollReported = remember { mutableStateOf(false) }

    // Recomputed only when state changes: the recommended row, if any, comes first and the genre
    // rows follow, so a recommended row plus genres 5 and 9 gives three rows.
    val rows = remember(state) { (listOfNotNull(state.recommendedRow) + state.genreRows).toMutableList() }
    val continueWatching = state.continueWatchingSeries
    // Must list keys in the same order as the LazyColumn items, because a key's position is the
    // row index used for scrolling; with continue-watching and rows 5 and 9 this gives hero,
    // continue, row_5, row_9, so continue is index 1.
    val rowKeys = listOf("hero") + (if (continueWatching.isNotEmpty()) listOf("continue") else emptyList()) +
        rows.map { "row_" + it.categoryId }
    // The third argument is ignored; only the series and the row index are kept.
    val onCardFocused: (XtreamSeries, Int, Int) -> Unit = { series, rowIndex, _ ->
        focusedSeries.value = series
        focusedRowIndex.value = rowIndex
    }

    // Debounce passes on a focus value only once it has stood for 300 ms, so stepping quickly
    // across cards changes the hero once, for the card where focus stops.
    LaunchedEffect(Unit) {
        snapshotFlow { focusedSeries.value }.debounce(300L).collect(HeroSeriesStateCollector(heroSeries))
    }
    // snapshotFlow emits only when the value changes, and filterNotNull drops null, so each new
    // hero reaches EnsureHeroDataCollector once.
    LaunchedEffect(Unit) {
        snapshotFlow { heroSeries.value }.filterNotNull().collect(EnsureHeroDataCollector(viewModel))
    }
    // Every start and end of a list scroll goes to UnexpectedScrollReporter, together with the
    // timestamp and focused row that this screen's own scrolling sets.
    LaunchedEffect(Unit) {
        snapshotFlow { listState.isScrollInProgress }.collect(
            UnexpectedScrollReporter(telemetryClient, listState, lastScrollToItemAtMs, unexpectedScrollReported, focusedRowIndex)
        )
    }
    // Keyed on the row index, so it restarts only when focus moves to another row; moving along
    // one row does not scroll, and a new row cancels a scroll still animating.
    LaunchedEffect(focusedRowIndex.value) {
        val rowIndex = focusedRowIndex.value ?: return@LaunchedEffect
        // A negative index never scrolls, such as the -1 that indexOf returns for a missing key.
        if (rowIndex < 0) return@LaunchedEffect
        // Stamped before the scroll starts, so the scroll-in-progress change it causes comes after
        // the recorded time.
        lastScrollToItemAtMs.value = System.currentTimeMillis()
        listState.animateScrollToItem(rowIndex)
    }
    // A skeleton first row yields null because it has no cards to focus; with no continue-watching
    // and a loaded first row of categoryId 5, the key is row_5.
    val firstRowKey = when {
        continueWatching.isNotEmpty() -> "continue"
        rows.firstOrNull()?.isSkeleton == false -> "row_" + rows.first().categoryId
        else -> null
    }
    LaunchedEffect(firstRowKey) {
        // Acts only while nothing is focused, so a later key change leaves a user's focus alone.
        if (firstRowKey == null || focusedSeries.value != null) return@LaunchedEffect
        // Waits 200 ms before asking the row's first card for focus; if the request throws, for
        // example because no card is attached to the requester, the exception is discarded and
        // focus stays where it is.
        delay(200L)
        try {
            registry.firstCardFor(firstRowKey).requestFocus()
        } catch (e: Exception) {
        }
    }

    val error = state.errorMessage
    // An error replaces the screen only when no series are loaded; if series are present, the
    // error is not shown and the list renders.
    if (error != null && state.series.isEmpty()) {
        Column(
            modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(error, color = MaterialTheme.colorScheme.onBackground)
            Spacer(Modifier.height(16.dp))
            Button(
                onClick = { viewModel.onEvent(SeriesEvent.Retry) },
                content = ComposableSingletonsSeriesScreenTv.retryButtonLabel,
            )
        }
        // The effects declared above are already in the composition, so they keep running while
        // the error screen shows.
        return
    }

    // With neither a debounced hero nor a featured series, hero is null and heroData holds only
    // nulls.
    val hero = heroSeries.value ?: state.featuredSeries.firstOrNull()
    // Backdrop and season count are looked up by seriesId and stay null when a map has no entry
    // for that series.
    val heroData = SeriesHeroData(
        series = hero,
        backdrop = hero?.let { state.heroBackdropsBySeriesId[it.seriesId] },
        seasons = hero?.let { state.heroSeasonsCountBySeriesId[it.seriesId] },
    )
    val defaultBringIntoViewSpec = LocalBringIntoViewSpec.current
    LazyColumn(
        state = listState,
        modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background),
        contentPadding = PaddingValues(bottom = bottomPadding + 32.dp),
    ) {
        // Key matches the first entry of rowKeys, keeping the hero at index 0.
        item(key = "hero") {
            // Fades between contents whenever heroData changes.
            Crossfade(
                targetState = heroData,
                label = "series-hero",
                content = ComposableSingletonsSeriesScreenTv.heroCrossfadeContent,
            )
        }
        if (continueWatching.isNotEmpty()) {
            // Emitted only for a non-empty list, the same condition under which rowKeys holds
            // continue, so the index looked up for it matches this item.
            item(key = "continue") {
                Column(Modifier.padding(vertical = 8.dp)) {
                    SeriesRowTitleTv("Continue Assistindo")
                    LazyRow(
                        contentPadding = PaddingValues(horizontal = 48.dp),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                    ) {
                        // Keys are series ids, which must be unique within the row, because a lazy
                        // list rejects a repeated key.
                        items(
                            count = continueWatching.size,
                            key = ContinueWatchingItemIndexedKey(
                                { _, item -> (item as ContinueWatchingSeriesItem).series.seriesId },
                                continueWatching,
                            ),
                            contentType = ContinueWatchingItemIndexedContentType(continueWatching),
                            itemContent = ContinueWatchingSeriesContent(
                                continueWatching,
                                registry.firstCardFor("continue"),
                                onSeriesClick,
                                onCardFocused,
                                rowKeys.indexOf("continue"),
                            ) as @Composable LazyItemScope.(Int) -> Unit,
                        )
                    }
                }
            }
        }
        // Each row's key is row_ plus its categoryId, the same string rowKeys holds for it, so
        // category ids must not repeat.
        items(
            count = rows.size,
            key = LoadedContentSeriesKey({ "row_" + (it as SeriesGenreRow).categoryId }, rows),
            contentType = LoadedContentSeriesContentType(LoadedContentSeriesNullKey, rows),
            itemContent = LoadedContentSeriesRow(
                rows,
                defaultBringIntoViewSpec,
                rowKeys,
                registry,
                onSeriesClick,
                onCardFocused,
                onCategoryClick,
            ) as @Composable LazyItemScope.(Int) -> Unit,
        )
    }
}

/**
 * The 48 dp start padding equals the rows' horizontal content padding, so titles line up with the
 * first card.
 */
@Composable
private fun SeriesRowTitleTv(title: String) {
    Text(
        text = title,
        color = Color.White,
        fontSize = 18.sp,
        fontWeight = FontWeight.Bold,
        modifier = Modifier.padding(start = 48.dp, bottom = 8.dp),
    )
}

/**
 * Uses the same 320 dp height and background color as SeriesHeroContent, so swapping one for the
 * other keeps the layout.
 */
@Composable
fun SeriesHeroSkeleton() {
    Box(
        modifier = Modifier.fillMaxWidth().height(320.dp).background(Color(0xFF0A0A0A)),
        contentAlignment = Alignment.BottomStart,
    ) {
        Column(Modifier.padding(48.dp)) {
            Box(Modifier.width(320.dp).height(32.dp).clip(RoundedCornerShape(6.dp)).background(Color(0xFF1E1E1E)))
            Spacer(Modifier.height(12.dp))
            Box(Modifier.width(180.dp).height(16.dp).clip(RoundedCornerShape(6.dp)).background(Color(0xFF1E1E1E)))
        }
    }
}

@Composable
fun SeriesHeroContent(series: XtreamSeries, backdrop: String?, seasons: Int?) {
    Box(
        modifier = Modifier.fillMaxWidth().height(320.dp).background(Color(0xFF0A0A0A)),
        contentAlignment = Alignment.BottomStart,
    ) {
        // The backdrop URL wins; the cover is used only when no backdrop is known.
        SubcomposeAsyncImage(
            model = backdrop ?: series.cover,
            contentDescription = series.name,
            modifier = Modifier.fillMaxSize(),
            loading = ComposableSingletonsSeriesScreenTv.imageLoadingPlaceholder,
            error = ComposableSingletonsSeriesScreenTv.imageErrorPlaceholder,
            contentScale = ContentScale.Crop,
        )
        // Drawn over the image, this gradient darkens toward the bottom, where the title and
        // details sit.
        Box(
            Modifier.fillMaxSize().background(
                Brush.verticalGradient(listOf(Color.Transparent, Color(0xFF0A0A0A)))
            )
        )
        Column(Modifier.padding(48.dp)) {
            Text(
                text = series.name,
                color = Color.White,
                fontSize = 32.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            // Seasons 1 and rating 8.2 give "1 temporada  •  ★ 8.2"; seasons null and rating 0
            // give an empty list, so no details line appears.
            val details = listOfNotNull(
                seasons?.let { if (it == 1) "1 temporada" else "$it temporadas" },
                series.rating?.takeIf { it.isNotBlank() && it != "0" }?.let { "★ $it" },
            )
            if (details.isNotEmpty()) {
                Text(details.joinToString("  •  "), color = Color.White.copy(alpha = 0.8f), fontSize = 14.sp)
            }
        }
    }
}

@Composable
fun SeriesGenreRowTv(
    row: SeriesGenreRow,
    registry: TvSeriesRowFocusRegistry,
    rowKey: String,
    rowIndex: Int,
    onSeriesClick: (Int, String) -> Unit,
    onCardFocused: (XtreamSeries, Int, Int) -> Unit,
    onCategoryClick: () -> Unit,
) {
    Column(Modifier.padding(vertical = 8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            SeriesRowTitleTv(row.categoryName)
            // The view-all button appears only when the row has more items, and its label shows
            // totalCount.
            if (row.hasMore) {
                TextButton(onClick = onCategoryClick) { Text("Ver todos (${row.totalCount})") }
            }
        }
        LazyRow(
            contentPadding = PaddingValues(horizontal = 48.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Each card gets the requester that the registry holds under rowKey, which is the same
            // key the screen uses for initial focus; rowIndex is forwarded for onCardFocused.
            items(
                count = row.series.size,
                key = SeriesGenreRowIndexedKey({ _, s -> s.seriesId }, row.series),
                contentType = SeriesGenreRowContentType(row.series),
            ) { index ->
                SeriesGenreRowCardItemContent(
                    row.series,
                    registry.firstCardFor(rowKey),
                    onSeriesClick,
                    onCardFocused,
                    rowIndex,
                )(this, index)
            }
        }
    }
}

@Composable
fun SkeletonGenreRowSeriesTv(categoryName: String) {
    // Six fixed placeholders whose own values serve as their keys; remember keeps the list across
    // recompositions.
    val placeholders = remember { List(6) { it } }
    Column(Modifier.padding(vertical = 8.dp)) {
        SeriesRowTitleTv(categoryName)
        // User scrolling is off, so the placeholder row stays still.
        LazyRow(
            contentPadding = PaddingValues(horizontal = 48.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            userScrollEnabled = false,
        ) {
            items(
                count = placeholders.size,
                key = SkeletonGenreRowKey({ it }, placeholders),
                contentType = SkeletonGenreRowContentType(SkeletonGenreRowNoKey, placeholders),
            ) { index ->
                SkeletonGenreRowItemContent(placeholders)(this, index)
            }
        }
    }
}

@Composable
fun SeriesCardTv(
    series: XtreamSeries,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
    onFocused: () -> Unit,
) {
    // The local focus flag drives only the border; the caller learns of focus through onFocused.
    var isFocused by remember { mutableStateOf(false) }
    Column(modifier.width(130.dp)) {
        // clickable at the end of the chain makes the box focusable, and onFocusChanged, earlier
        // in the chain, observes that focus; a 2:3 ratio on 130 dp gives a poster 195 dp tall.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(2f / 3f)
                .onFocusChanged {
                    isFocused = it.isFocused
                    // Called only when focus is gained, never when it is lost.
                    if (it.isFocused) onFocused()
                }
                .border(
                    width = if (isFocused) 3.dp else 0.dp,
                    color = if (isFocused) Color(0xFFFFC107) else Color.Transparent,
                    shape = RoundedCornerShape(8.dp),
                )
                .clip(RoundedCornerShape(8.dp))
                .background(MaterialTheme.colorScheme.surfaceVariant)
                .clickable(onClick = onClick),
        ) {
            PosterImage(series.cover, series.name)
        }
        Text(
            text = series.name,
            color = Color.White,
            fontSize = 12.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.padding(top = 4.dp),
        )
    }
}

@Composable
fun SkeletonSeriesCardTv() {
    Box(
        Modifier
            .width(130.dp)
            .aspectRatio(2f / 3f)
            .clip(RoundedCornerShape(8.dp))
            .background(Color(0xFF1E1E1E))
    )
}

@Composable
fun ContinueWatchingSeriesCardTv(
    item: ContinueWatchingSeriesItem,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
    onFocused: () -> Unit,
) {
    var isFocused by remember { mutableStateOf(false) }
    val progress = item.lastEpisodeProgress
    // A 16:9 ratio on 240 dp gives a thumbnail 135 dp tall.
    Column(modifier.width(240.dp)) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(16f / 9f)
                .onFocusChanged {
                    isFocused = it.isFocused
                    if (it.isFocused) onFocused()
                }
                .border(
                    width = if (isFocused) 3.dp else 0.dp,
                    color = if (isFocused) Color(0xFFFFC107) else Color.Transparent,
                    shape = RoundedCornerShape(8.dp),
                )
                .clip(RoundedCornerShape(8.dp))
                .background(MaterialTheme.colorScheme.surfaceVariant)
                .clickable(onClick = onClick),
            contentAlignment = Alignment.BottomStart,
        ) {
            // The episode's stream icon is preferred over the series cover.
            SubcomposeAsyncImage(
                model = progress.streamIcon ?: item.series.cover,
                contentDescription = item.series.name,
                modifier = Modifier.fillMaxSize(),
                loading = ComposableSingletonsSeriesScreenTv.imageLoadingPlaceholder,
                error = ComposableSingletonsSeriesScreenTv.imageErrorPlaceholder,
                contentScale = ContentScale.Crop,
            )
            // The lambda reads progressFraction when the bar is drawn; the box's BottomStart
            // alignment places the bar along the bottom edge.
            LinearProgressIndicator(
                progress = { progress.progressFraction },
                modifier = Modifier.fillMaxWidth().height(4.dp),
            )
        }
        Text(
            text = item.series.name,
            color = Color.White,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.padding(top = 4.dp),
        )
        Text(text = progress.resumeLabel, color = Color.White.copy(alpha = 0.7f), fontSize = 11.sp)
    }
}
