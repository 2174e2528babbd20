/*
 * Renders the phone layout of one series' detail page from SeriesDetailViewModel state. The page
 * is a loading spinner, an error panel with retry, or a scrolling list with a backdrop header, a
 * season button, episode cards and related series. The view model comes from Koin and its state is
 * collected with lifecycle awareness, and loadSeries runs whenever seriesId changes. Every play
 * action goes through rememberEpisodePlayer, which resumes from stored progress. The season picker
 * is a dialog driven by the local showSeasonPicker flag; picking a season sends SeasonSelected to
 * the view model and closes the dialog.
 */
package com.pelmetix.xcore.ui.series

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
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
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil.compose.SubcomposeAsyncImage
import com.pelmetix.xcore.data.model.XtreamSeries
import com.pelmetix.xcore.ui.theme.PosterAsyncImage
import com.pelmetix.xcore.ui.theme.PosterBox
import org.koin.compose.viewmodel.koinViewModel

/**
 * onPlayEpisode is only handed to rememberEpisodePlayer and never called directly here;
 * onRelatedSeriesClick receives the tapped related series' id and name.
 */
@Composable
fun SeriesDetailScreenMobile(
    seriesId: Int,
    seriesName: String,
    onBack: () -> Unit,
    onPlayEpisode: (Int, String, String, Int, String, Int, Int, String?, String?, Long) -> Unit,
    onRelatedSeriesClick: (Int, String) -> Unit,
) {
    val viewModel: SeriesDetailViewModel = koinViewModel()
    // Kept as a State object rather than a delegated value because rememberEpisodePlayer must read
    // the newest value when a click happens, not the value from this composition.
    val state = viewModel.state.collectAsStateWithLifecycle()
    val play = rememberEpisodePlayer(viewModel, state, onPlayEpisode)
    // Keyed on seriesId, so navigating to a related series reloads the page; a change to
    // seriesName alone does not rerun the load.
    LaunchedEffect(seriesId) { viewModel.loadSeries(seriesId, seriesName) }
    // This uses plain remember, so the picker is closed again if this composable leaves
    // composition or the screen is recreated.
    var showSeasonPicker by remember { mutableStateOf(false) }
    val s = state.value
    val error = s.errorMessage
    // Season numbers are listed in the order EntryKeyComparator gives. They are computed before
    // the when so that the season button and the dialog below share one ordering. The list is
    // empty when no episodes are grouped, and then the season button is hidden.
    val seasons = s.episodesBySeason.entries.sortedWith(EntryKeyComparator()).map { it.key }

    Box(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        // Loading wins over error: while isLoading is true, any errorMessage stays hidden.
        when {
            s.isLoading -> CircularProgressIndicator(Modifier.align(Alignment.Center))
            error != null -> Column(
                modifier = Modifier.align(Alignment.Center).padding(32.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(error, color = MaterialTheme.colorScheme.onBackground)
                Spacer(Modifier.height(16.dp))
                // Retry is only reported to the view model; this screen does not call loadSeries
                // again itself.
                Button(onClick = { viewModel.onEvent(SeriesDetailEvent.Retry) }, content = retryButtonLabel)
                TextButton(onClick = onBack, content = backButtonLabel)
            }
            else -> {
                // Episodes are rendered exactly as visibleEpisodes exposes them; this screen does
                // no filtering of its own.
                val episodes = s.visibleEpisodes
                LazyColumn(contentPadding = PaddingValues(bottom = 24.dp)) {
                    item(key = "header") {
                        Box(Modifier.fillMaxWidth().height(260.dp)) {
                            // Uses the backdrop URL and falls back to the poster URL when there is
                            // no backdrop.
                            SubcomposeAsyncImage(
                                model = s.tmdbBackdropUrl ?: s.tmdbPosterUrl,
                                contentDescription = null,
                                modifier = Modifier.fillMaxSize(),
                                loading = gradientImageLoading,
                                error = gradientImageError,
                                contentScale = ContentScale.Crop,
                            )
                            // Drawn after the image so it sits on top, fading the picture into
                            // near-black so the white header text stays readable.
                            Box(
                                Modifier.fillMaxSize().background(
                                    Brush.verticalGradient(listOf(Color.Transparent, Color(0xFF0A0A0A)))
                                )
                            )
                            Column(Modifier.padding(16.dp)) {
                                TextButton(onClick = onBack, content = headerBackButtonLabel)
                                SeriesDetailHeaderText(s, seriesName, play, viewModel)
                            }
                        }
                    }
                    if (seasons.isNotEmpty()) {
                        item(key = "season") {
                            OutlinedButton(
                                onClick = { showSeasonPicker = true },
                                modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                            ) {
                                // With no season selected yet, the label falls back to the first
                                // sorted season; seasons is non-empty inside this branch, so
                                // first() cannot throw.
                                Text("Temporada ${s.selectedSeason ?: seasons.first()} ▾")
                            }
                        }
                    }
                    // Episodes are keyed by their id, so cards keep their identity when the list
                    // changes; ids must be unique within the list, because LazyColumn throws on
                    // duplicate keys.
                    items(
                        count = episodes.size,
                        key = EpisodesIndexedKey({ _, episode -> episode.id }, episodes),
                        contentType = EpisodesIndexedNoContentType(episodes),
                    ) { index ->
                        Box(Modifier.padding(horizontal = 16.dp, vertical = 4.dp)) {
                            // EpisodesIndexedItem returns item content that is invoked at once
                            // with this item scope and index; it is given the progress map and the
                            // shared play callback.
                            EpisodesIndexedItem(episodes, s.episodeProgress, play)(this@items, index)
                        }
                    }
                    val related = s.relatedSeries
                    if (related.isNotEmpty()) {
                        item(key = "related") {
                            Column(Modifier.padding(top = 16.dp)) {
                                Text(
                                    text = "Séries relacionadas",
                                    color = MaterialTheme.colorScheme.onBackground,
                                    fontSize = 16.sp,
                                    fontWeight = FontWeight.Bold,
                                    modifier = Modifier.padding(start = 16.dp, bottom = 6.dp),
                                )
                                LazyRow(
                                    contentPadding = PaddingValues(horizontal = 16.dp),
                                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                                ) {
                                    // Related series are keyed by seriesId, and the built content
                                    // is cast to the LazyItemScope item signature that items
                                    // expects.
                                    items(
                                        count = related.size,
                                        key = RelatedSeriesKeyLookup({ it.seriesId }, related),
                                        contentType = RelatedSeriesContentTypeLookup(RelatedSeriesNullContentType, related),
                                        itemContent = RelatedSeriesItemContent(related, onRelatedSeriesClick)
                                            as @Composable LazyItemScope.(Int) -> Unit,
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // The dialog sits outside the Box, so it overlays whatever state is showing; only the loaded
    // list contains the button that sets the flag.
    if (showSeasonPicker) {
        // Remembered only while the dialog is shown, and passed to the picker items together with
        // the seasons.
        val firstItemFocus = remember { FocusRequester() }
        Dialog(onDismissRequest = { showSeasonPicker = false }) {
            Surface(shape = RoundedCornerShape(12.dp), color = Color(0xFF1A1A1A)) {
                LazyColumn(
                    contentPadding = PaddingValues(12.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    items(
                        count = seasons.size,
                        key = SeasonPickerKeyLookup({ it }, seasons),
                        contentType = SeasonPickerContentTypeLookup(SeasonPickerNullContentType, seasons),
                        itemContent = SeasonPickerItemContent(seasons, s.selectedSeason, seasons, firstItemFocus) {
                            viewModel.onEvent(SeriesDetailEvent.SeasonSelected(it))
                            showSeasonPicker = false
                        } as @Composable LazyItemScope.(Int) -> Unit,
                    )
                }
            }
        }
    }
}

/**
 * A fixed 110 dp card; a tap reports the series id and name, the same pair that
 * onRelatedSeriesClick takes.
 */
@Composable
fun RelatedSeriesCardMobile(series: XtreamSeries, onSeriesClick: (Int, String) -> Unit) {
    Column(Modifier.width(110.dp).clickable { onSeriesClick(series.seriesId, series.name) }) {
        PosterBox {
            PosterAsyncImage(series.cover, series.name, loading = imageLoadingPlaceholder)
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
