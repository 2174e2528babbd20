/*
 * Shows one category's series on TV: a 220 dp hero header above a six-column grid of cards. The
 * hero follows whichever card last reported focus, starting from the first series. It fills in
 * backdrop, overview and season count from maps in the SeriesViewModel state keyed by seriesId.
 * Grid items receive firstCardFocus, the click callback and a setter for focusedSeries. Focus is
 * requested on firstCardFocus once the filtered list has content.
 */
package com.pelmetix.xcore.ui.series

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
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
import kotlinx.coroutines.delay
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun SeriesCategoryListScreenTv(
    categoryId: String,
    categoryName: String,
    onSeriesClick: (Int, String) -> Unit,
    onBack: () -> Unit,
    bottomPadding: Dp,
) {
    val viewModel: SeriesViewModel = koinViewModel()
    val state by viewModel.state.collectAsStateWithLifecycle()
    val series = remember(state.series, categoryId) { state.series.filter { it.categoryId == categoryId } }
    // Holds the last card that reported focus. It starts null, and while it is null the hero falls
    // back to the first series.
    var focusedSeries by remember { mutableStateOf<XtreamSeries?>(null) }
    val firstCardFocus = remember { FocusRequester() }

    // The effect is keyed on the Boolean rather than the list, so it restarts only when the list
    // goes from empty to non-empty or back, not when its contents change. After 200 ms it requests
    // focus. If that throws, for example because the requester is not yet attached to a card, the
    // exception is caught and focus stays where it was.
    LaunchedEffect(series.isNotEmpty()) {
        if (series.isEmpty()) return@LaunchedEffect
        delay(200L)
        try {
            firstCardFocus.requestFocus()
        } catch (e: Exception) {
        }
    }

    // For example, for seriesId 42 with no overview entry and a season count of 3, the hero gets
    // an empty overview and the line "3 temporadas". A null result means the filtered list is
    // empty, so both hero areas stay blank.
    val hero = (focusedSeries ?: series.firstOrNull())?.let {
        SeriesCategoryHeroData(
            series = it,
            backdrop = state.heroBackdropsBySeriesId[it.seriesId],
            overview = state.heroOverviewsBySeriesId[it.seriesId].orEmpty(),
            seasons = state.heroSeasonsCountBySeriesId[it.seriesId],
        )
    }

    Column(Modifier.fillMaxSize().background(Color(0xFF0A0A0A))) {
        Row(
            modifier = Modifier.fillMaxWidth().height(220.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Weights of 0.45 and 0.55 split the header width between this text column and the
            // backdrop box.
            Column(Modifier.weight(0.45f).padding(start = 48.dp, top = 24.dp, end = 24.dp)) {
                TextButton(onClick = onBack, content = ComposableSingletonsSeriesCategoryListScreenTv.backButtonLabel)
                Text(
                    text = categoryName.uppercase(),
                    color = MaterialTheme.colorScheme.primary.copy(alpha = 0.8f),
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                    letterSpacing = 2.sp,
                    maxLines = 1,
                )
                if (hero != null) {
                    Text(
                        text = hero.series.name,
                        color = Color.White,
                        fontSize = 24.sp,
                        fontWeight = FontWeight.Bold,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                    )
                    // This line is left out when the season count map has no entry for this
                    // series.
                    hero.seasons?.let { Text("$it temporadas", color = Color.White.copy(alpha = 0.7f), fontSize = 13.sp) }
                    Text(
                        text = hero.overview,
                        color = Color.White.copy(alpha = 0.85f),
                        fontSize = 13.sp,
                        maxLines = 3,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
            Box(Modifier.weight(0.55f).fillMaxHeight()) {
                if (hero != null) {
                    // The image uses the backdrop when there is one and otherwise the series
                    // cover. It is decorative, so it has no content description.
                    SubcomposeAsyncImage(
                        model = hero.backdrop ?: hero.series.cover,
                        contentDescription = null,
                        modifier = Modifier.fillMaxSize(),
                        loading = ComposableSingletonsSeriesCategoryListScreenTv.heroImageLoadingPlaceholder,
                        error = ComposableSingletonsSeriesCategoryListScreenTv.heroImageErrorPlaceholder,
                        contentScale = ContentScale.Crop,
                    )
                }
            }
        }
        when {
            // As on mobile, the loading view appears only before any series have arrived, and the
            // filtered list decides between the empty view and the grid.
            state.isLoading && state.series.isEmpty() -> SeriesCategoryLoading()

            series.isEmpty() -> SeriesCategoryEmpty()

            else -> {
                LazyVerticalGrid(
                    columns = GridCells.Fixed(6),
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(start = 32.dp, end = 32.dp, top = 16.dp, bottom = bottomPadding + 32.dp),
                    horizontalArrangement = Arrangement.spacedBy(16.dp),
                    verticalArrangement = Arrangement.spacedBy(20.dp),
                ) {
                    // Items key on seriesId. The item content gets the filtered list,
                    // firstCardFocus, the click callback and the focusedSeries setter, which is
                    // what moves the hero.
                    items(
                        count = series.size,
                        key = ItemKeyFunction({ it.seriesId }, series),
                        contentType = ItemContentTypeFunction(NullKeyFunction, series),
                        itemContent = SeriesGridItemContent(
                            series,
                            series,
                            firstCardFocus,
                            onSeriesClick,
                            { focusedSeries = it },
                        ) as @Composable LazyGridItemScope.(Int) -> Unit,
                    )
                }
            }
        }
    }
}

/**
 * fillMaxWidth is added after the caller's modifier, so the card spans the full width of its grid
 * cell. Everything else is handed to SeriesCardTv unchanged.
 */
@Composable
fun CategorySeriesCardTv(
    series: XtreamSeries,
    modifier: Modifier,
    onClick: () -> Unit,
    onFocused: () -> Unit,
) {
    SeriesCardTv(series = series, modifier = modifier.fillMaxWidth(), onClick = onClick, onFocused = onFocused)
}
