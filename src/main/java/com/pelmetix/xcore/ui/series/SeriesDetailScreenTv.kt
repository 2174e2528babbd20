/*
 * Renders the television layout of a series' detail page and holds the pieces both layouts share:
 * the episode-player factory, the header text block, the episode card, the season chip and a
 * related-series card. The TV screen follows the phone flow: it loads through
 * SeriesDetailViewModel when seriesId changes and switches between a spinner, an error panel and a
 * lazy list. Unlike the phone screen, it shows seasons as a horizontal chip row instead of a
 * dialog and uses wider 48 dp margins. Every play action goes through rememberEpisodePlayer, which
 * reads the newest state at click time to find the resume position.
 */
package com.pelmetix.xcore.ui.series

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil.compose.SubcomposeAsyncImage
import com.pelmetix.xcore.data.model.WatchProgress
import com.pelmetix.xcore.data.model.XtreamEpisode
import com.pelmetix.xcore.data.model.XtreamSeries
import com.pelmetix.xcore.ui.theme.LocalIsTv
import com.pelmetix.xcore.ui.theme.tvFocusable
import kotlinx.coroutines.launch
import org.koin.compose.viewmodel.koinViewModel

/**
 * Takes the same parameters as SeriesDetailScreenMobile; the differences are sizes, colours and
 * the season selector.
 */
@Composable
fun SeriesDetailScreenTv(
    seriesId: Int,
    seriesName: String,
    onBack: () -> Unit,
    onPlayEpisode: (Int, String, String, Int, String, Int, Int, String?, String?, Long) -> Unit,
    onRelatedSeriesClick: (Int, String) -> Unit,
) {
    val viewModel: SeriesDetailViewModel = koinViewModel()
    val state = viewModel.state.collectAsStateWithLifecycle()
    val play = rememberEpisodePlayer(viewModel, state, onPlayEpisode)
    LaunchedEffect(seriesId) { viewModel.loadSeries(seriesId, seriesName) }
    val s = state.value
    val error = s.errorMessage

    // A fixed near-black background instead of the theme colour, matching the end colour of the
    // header gradient.
    Box(Modifier.fillMaxSize().background(Color(0xFF0A0A0A))) {
        when {
            // As on the phone screen, isLoading is checked first, so an error message is hidden
            // while loading.
            s.isLoading -> CircularProgressIndicator(Modifier.align(Alignment.Center))
            error != null -> Column(
                modifier = Modifier.align(Alignment.Center),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(error, color = Color.White)
                Spacer(Modifier.height(16.dp))
                Button(
                    onClick = { viewModel.onEvent(SeriesDetailEvent.Retry) },
                    content = ComposableSingletonsSeriesDetailScreenTv.retryButtonLabel,
                )
                TextButton(onClick = onBack, content = ComposableSingletonsSeriesDetailScreenTv.backButtonLabel)
            }
            else -> {
                // Computed inside the loaded branch because only the season row below uses it.
                val seasons = s.episodesBySeason.entries.sortedWith(EntryKeyComparator()).map { it.key }
                val episodes = s.visibleEpisodes
                LazyColumn(contentPadding = PaddingValues(bottom = 32.dp)) {
                    item(key = "header") {
                        Box(Modifier.fillMaxWidth().height(300.dp)) {
                            SubcomposeAsyncImage(
                                model = s.tmdbBackdropUrl ?: s.tmdbPosterUrl,
                                contentDescription = null,
                                modifier = Modifier.fillMaxSize(),
                                loading = ComposableSingletonsSeriesDetailScreenTv.headerImageLoadingPlaceholder,
                                error = ComposableSingletonsSeriesDetailScreenTv.headerImageErrorPlaceholder,
                                contentScale = ContentScale.Crop,
                            )
                            Box(
                                Modifier.fillMaxSize().background(
                                    Brush.verticalGradient(listOf(Color.Transparent, Color(0xFF0A0A0A)))
                                )
                            )
                            Column(Modifier.padding(horizontal = 48.dp, vertical = 24.dp)) {
                                TextButton(onClick = onBack, content = ComposableSingletonsSeriesDetailScreenTv.headerBackButtonLabel)
                                SeriesDetailHeaderText(s, seriesName, play, viewModel)
                            }
                        }
                    }
                    // The row is always added; with no seasons it is an empty LazyRow that takes
                    // up only its padding.
                    item(key = "seasons") {
                        LazyRow(
                            contentPadding = PaddingValues(horizontal = 48.dp, vertical = 8.dp),
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                        ) {
                            // Seasons are keyed by their own number, so duplicate season numbers
                            // would make the row throw.
                            items(
                                count = seasons.size,
                                key = SeasonKey({ it }, seasons),
                                contentType = SeasonContentType(SeasonNoKey, seasons),
                            ) { index ->
                                SeasonItem(seasons, s.selectedSeason) {
                                    viewModel.onEvent(SeriesDetailEvent.SeasonSelected(it))
                                }(this, index)
                            }
                        }
                    }
                    items(
                        count = episodes.size,
                        key = EpisodesIndexedKey({ _, episode -> episode.id }, episodes),
                        contentType = EpisodesIndexedNoContentType(episodes),
                    ) { index ->
                        Box(Modifier.padding(horizontal = 48.dp, vertical = 6.dp)) {
                            // Uses the same episode keys and item builder as the phone screen,
                            // with 48 dp side margins instead of 16 dp.
                            EpisodesIndexedItem(episodes, s.episodeProgress, play)(this@items, index)
                        }
                    }
                    val related = s.relatedSeries
                    if (related.isNotEmpty()) {
                        item(key = "related") {
                            Column(Modifier.padding(top = 16.dp)) {
                                Text(
                                    text = "Séries relacionadas",
                                    color = Color.White,
                                    fontSize = 18.sp,
                                    fontWeight = FontWeight.Bold,
                                    modifier = Modifier.padding(start = 48.dp, bottom = 8.dp),
                                )
                                LazyRow(
                                    contentPadding = PaddingValues(horizontal = 48.dp),
                                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                                ) {
                                    items(
                                        count = related.size,
                                        key = RelatedSeriesKey({ it.seriesId }, related),
                                        contentType = RelatedSeriesContentType(RelatedSeriesNoKey, related),
                                    ) { index ->
                                        RelatedSeriesItem(related) { series, _ ->
                                            onRelatedSeriesClick(series.seriesId, series.name)
                                        }(this, index)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Returns a callback that plays an episode from its saved position. Each call launches on a scope
 * tied to this composition, so work started by a click is cancelled once the screen leaves
 * composition.
 */
@Composable
internal fun rememberEpisodePlayer(
    viewModel: SeriesDetailViewModel,
    state: State<SeriesDetailState>,
    onPlayEpisode: (Int, String, String, Int, String, Int, Int, String?, String?, Long) -> Unit,
): (XtreamEpisode) -> Unit {
    val scope = rememberCoroutineScope()
    return { episode ->
        scope.launch {
            // state.value is read inside the coroutine, so the position comes from the latest
            // progress map and not from one captured earlier. An episode with no entry for its
            // idInt starts at 0 ms; a saved position of 125000 is passed on as 125000.
            val positionMs = state.value.episodeProgress[episode.idInt]?.positionMs ?: 0L
            playEpisode(viewModel, episode, onPlayEpisode, positionMs, state)
        }
    }
}

/**
 * Draws the title, the optional overview and the play buttons for both layouts. It emits straight
 * into the caller's Column, so these pieces stack there.
 */
@Composable
internal fun SeriesDetailHeaderText(
    s: SeriesDetailState,
    seriesName: String,
    play: (XtreamEpisode) -> Unit,
    viewModel: SeriesDetailViewModel,
) {
    Text(
        text = seriesName,
        color = Color.White,
        fontSize = 30.sp,
        fontWeight = FontWeight.Bold,
        maxLines = 2,
        overflow = TextOverflow.Ellipsis,
    )
    // A null or blank overview is skipped entirely, so no empty three-line slot is left.
    s.tmdbOverview?.takeIf { it.isNotBlank() }?.let {
        Text(it, color = Color.White.copy(alpha = 0.85f), fontSize = 13.sp, maxLines = 3, overflow = TextOverflow.Ellipsis)
    }
    Spacer(Modifier.height(12.dp))
    Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        // Resume is offered only when both the last-watched entry and its episode data exist; if
        // either is missing, the screen offers to start the first episode instead.
        val last = s.lastWatchedEpisode
        val lastData = s.lastWatchedEpisodeData
        if (last != null && lastData != null) {
            // play looks the position up in episodeProgress by lastData's idInt, so the resume
            // point depends on that map holding an entry for this episode.
            Button(onClick = { play(lastData) }) { Text(last.resumeLabel) }
            // Restart only sends ResetLastWatched to the view model; it does not start playback
            // itself.
            TextButton(onClick = { viewModel.onEvent(SeriesDetailEvent.ResetLastWatched) }) { Text("RECOMEÇAR") }
        } else {
            // When firstEpisode is null no play button is shown at all.
            s.firstEpisode?.let { first -> Button(onClick = { play(first) }) { Text("▶ ASSISTIR") } }
        }
    }
}

/**
 * An episode row card used by both layouts. LocalIsTv selects a wider thumbnail and the TV
 * placeholders. tvFocusable receives the same shape before clip is applied, and padding comes last
 * so the clickable and background area include it.
 */
@Composable
fun EpisodeCardHbo(episode: XtreamEpisode, progress: WatchProgress?, onClick: () -> Unit) {
    val isTv = LocalIsTv.current
    val shape = RoundedCornerShape(8.dp)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .tvFocusable(shape)
            .clip(shape)
            .background(Color(0xFF1A1A1A))
            .clickable(onClick = onClick)
            .padding(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            Modifier.width(if (isTv) 200.dp else 140.dp).aspectRatio(16f / 9f).clip(RoundedCornerShape(6.dp)),
            contentAlignment = Alignment.BottomStart,
        ) {
            // Uses the episode's movieImage and falls back to coverBig; info itself may be null.
            SubcomposeAsyncImage(
                model = episode.info?.movieImage ?: episode.info?.coverBig,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                loading = if (isTv) ComposableSingletonsSeriesDetailScreenTv.thumbnailLoadingPlaceholder else thumbnailLoadingPlaceholder,
                error = if (isTv) ComposableSingletonsSeriesDetailScreenTv.thumbnailErrorPlaceholder else thumbnailErrorPlaceholder,
                contentScale = ContentScale.Crop,
            )
            // The bar is drawn only when a progress entry exists; progressFraction is read through
            // the lambda form of progress.
            if (progress != null) {
                LinearProgressIndicator(
                    progress = { progress.progressFraction },
                    modifier = Modifier.fillMaxWidth().height(3.dp),
                )
            }
        }
        Column(Modifier.padding(start = 12.dp)) {
            // Shows "3. Pilot" for episode 3 titled Pilot. With no title it becomes "3. Episódio
            // 3", and a null episodeNum leaves the number empty before the dot.
            Text(
                text = "${episode.episodeNum.orEmpty()}. ${episode.title ?: "Episódio ${episode.episodeNum.orEmpty()}"}",
                color = Color.White,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            // The duration and plot lines are each omitted when null or blank.
            episode.info?.duration?.takeIf { it.isNotBlank() }?.let {
                Text(it, color = Color.White.copy(alpha = 0.6f), fontSize = 12.sp)
            }
            episode.info?.plot?.takeIf { it.isNotBlank() }?.let {
                Text(it, color = Color.White.copy(alpha = 0.8f), fontSize = 12.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
            }
        }
    }
}

/**
 * A FilterChip labelled with the season number; the caller supplies whether it is selected.
 */
@Composable
fun SeasonChip(season: Int, selected: Boolean, onClick: () -> Unit) {
    FilterChip(
        selected = selected,
        onClick = onClick,
        label = { Text("Temporada $season") },
    )
}

/**
 * Adapts SeriesCardTv to a two-argument callback whose second argument is always null; focus
 * events are ignored.
 */
@Composable
fun RelatedSeriesCardTv(series: XtreamSeries, onSeriesClick: (XtreamSeries, Int?) -> Unit) {
    SeriesCardTv(series = series, onClick = { onSeriesClick(series, null) }, onFocused = {})
}
