/*
 * Renders the search screen: a query field in a top row, then a lazy list whose content is picked
 * from the SearchViewModel state. Every user action is sent to the view model as a SearchEvent,
 * and the screen redraws from the state it exposes, so these composables keep no search state of
 * their own. Depending on that state, the list shows history and suggestion chips, a spinner, a
 * no-results line, or horizontal result rows built through resultRow.
 */
package com.pelmetix.xcore.ui.search

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil.compose.SubcomposeAsyncImage
import com.pelmetix.xcore.data.model.XtreamLiveStream
import org.koin.compose.viewmodel.koinViewModel

/**
 * Busca unificada: histórico e sugestões enquanto o termo tem menos de 2 caracteres, depois
 * canais, filmes e séries encontrados, cada um na sua seção.
 */
@Composable
fun SearchScreen(
    onBack: () -> Unit,
    onMovieTap: (Int, String) -> Unit,
    onSeriesTap: (Int, String) -> Unit,
    onChannelPlay: (Int, String) -> Unit,
    viewModel: SearchViewModel = koinViewModel()
) {
    // collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED and picks
    // up the latest state once the screen is visible again.
    val state by viewModel.state.collectAsStateWithLifecycle()
    val singletons = ComposableSingletonsSearchScreenKt

    Column(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack, content = singletons.backButtonContent)
            // Typing, clearing and the keyboard's search key all go through onEvent. The clear
            // button sends QueryChanged with an empty string, the same path as deleting the text
            // by hand, and it is only composed while the query is non-empty.
            OutlinedTextField(
                value = state.query,
                onValueChange = { viewModel.onEvent(SearchEvent.QueryChanged(it)) },
                modifier = Modifier.weight(1f),
                placeholder = singletons.searchPlaceholder,
                leadingIcon = singletons.searchLeadingIcon,
                trailingIcon = if (state.query.isNotEmpty()) {
                    { IconButton(onClick = { viewModel.onEvent(SearchEvent.QueryChanged("")) }, content = singletons.clearQueryButtonContent) }
                } else null,
                singleLine = true,
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                keyboardActions = KeyboardActions(onSearch = { viewModel.onEvent(SearchEvent.QuerySubmitted) })
            )
        }

        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Branches are tested in order, so a short query always shows history and suggestions,
            // whatever the searching and result fields hold.
            when {
                state.isQueryTooShort() -> {
                    // With no history, the header and its clear button are left out, and the list
                    // starts at the suggestions title.
                    if (state.recentSearches.isNotEmpty()) {
                        item {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                SectionTitle("RECENTES", Modifier.weight(1f))
                                TextButton(onClick = { viewModel.onEvent(SearchEvent.HistoryCleared) }, content = singletons.clearHistoryButtonContent)
                            }
                        }
                        val history = state.recentSearches
                        // Each row gets its index and the whole history list, and it sends what it
                        // passes back as a click or removal event.
                        items(history.size, contentType = EmptyStateContentTypeOf(EmptyStateNullKey, history)) { index ->
                            EmptyStateHistoryItem(
                                index, history,
                                onHistoryClick = { viewModel.onEvent(SearchEvent.HistoryItemClicked(it)) },
                                onHistoryRemove = { viewModel.onEvent(SearchEvent.HistoryItemRemoved(it)) }
                            )
                        }
                    }
                    item(content = singletons.popularSectionTitle)
                    // The chips sit in a nested LazyRow inside one list item, so they scroll
                    // sideways on their own while the outer list scrolls vertically.
                    item {
                        val chips = state.suggestions
                        // chipItem is built once each time this item composes and is then called
                        // for every chip index.
                        val chipItem = SuggestionChipsItem(chips) { viewModel.onEvent(SearchEvent.SuggestionClicked(it)) }
                        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            items(chips.size, key = SuggestionChipsKey({ it }, chips), contentType = SuggestionChipsItemContentType(SuggestionChipsContentType, chips)) { i ->
                                chipItem(this, i)
                            }
                        }
                    }
                }
                // The spinner shows only while searching with no results yet. Once any result
                // arrives, the else branch draws it even though the search is still running.
                state.isSearching && state.totalResults == 0 -> item {
                    Box(Modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
                }
                // The message quotes the trimmed query, so "  lost " reads as "lost".
                state.hasNoResults -> item {
                    Text("Nenhum resultado para \"${state.query.trim()}\"", color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
                else -> {
                    // Each resultRow call adds nothing when its list is empty, so only kinds with
                    // matches get a header and a row. Channels and movies pass no key, so their
                    // items are tracked by position.
                    resultRow("CANAIS", state.channelResults) { channels ->
                        items(channels.size, contentType = LiveChannelContentTypeOf(LiveChannelNullKey, channels)) { i ->
                            LiveChannelItem(i, channels, onChannelPlay)
                        }
                    }
                    resultRow("FILMES", state.movieResults) { movies ->
                        items(movies.size, contentType = MovieContentTypeOf(MovieNullKey, movies)) { i ->
                            MovieItem(i, movies, onMovieTap)
                        }
                    }
                    resultRow("SÉRIES", state.seriesResults) { series ->
                        val seriesItem = SearchResultsSeriesItem(series, onSeriesTap)
                        // Series items key on seriesId, so a series keeps its item state when the
                        // result list reorders.
                        items(series.size, key = SearchResultsSeriesKey({ it.seriesId }, series), contentType = SearchResultsSeriesContentType(SeriesNullKey, series)) { i ->
                            seriesItem(this, i)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Adds two list items for a non-empty result list: a title with the count, such as "FILMES (12)",
 * then a horizontal row whose items the row lambda fills. An empty list adds nothing at all, not
 * even the title.
 */
private fun <T> LazyListScope.resultRow(title: String, results: List<T>, row: LazyListScope.(List<T>) -> Unit) {
    if (results.isEmpty()) return
    item { SectionTitle("$title (${results.size})") }
    item {
        LazyRow(horizontalArrangement = Arrangement.spacedBy(12.dp)) { row(results) }
    }
}

@Composable
private fun SectionTitle(text: String, modifier: Modifier = Modifier) {
    Text(text, modifier = modifier, color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold, letterSpacing = 2.sp, style = MaterialTheme.typography.labelMedium)
}

/**
 * The card has a fixed width of 120 dp. clip comes before background so the fill takes the rounded
 * shape, and clickable comes before padding so the 8 dp padding is part of the touch area.
 */
@Composable
fun ChannelCard(stream: XtreamLiveStream, onClick: () -> Unit) {
    Column(
        modifier = Modifier.width(120.dp).clip(RoundedCornerShape(10.dp)).background(Color(0xFF1A1A1A)).clickable(onClick = onClick).padding(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        SubcomposeAsyncImage(
            model = stream.streamIcon,
            contentDescription = stream.name,
            modifier = Modifier.size(64.dp),
            contentScale = ContentScale.Fit,
            loading = ComposableSingletonsSearchScreenKt.channelLogoLoading
        )
        // Long names stop at two lines and end with an ellipsis.
        Text(stream.name, color = MaterialTheme.colorScheme.onBackground, fontSize = 12.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
    }
}

/**
 * The poster fills the 110 dp width, and aspectRatio(2/3) sets its height to 165 dp. The rating
 * line appears only when rating is neither null nor blank, for example "★ 7.5".
 */
@Composable
fun MoviePosterCard(title: String, posterUrl: String?, rating: String?, onClick: () -> Unit) {
    Column(Modifier.width(110.dp).clickable(onClick = onClick)) {
        SubcomposeAsyncImage(
            model = posterUrl,
            contentDescription = title,
            modifier = Modifier.fillMaxWidth().aspectRatio(2f / 3f).clip(RoundedCornerShape(8.dp)).background(Color(0xFF1A1A1A)),
            contentScale = ContentScale.Crop,
            loading = ComposableSingletonsSearchScreenKt.posterLoading
        )
        Text(title, color = MaterialTheme.colorScheme.onBackground, fontSize = 12.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
        if (!rating.isNullOrBlank()) Text("★ $rating", color = MaterialTheme.colorScheme.primary, fontSize = 11.sp)
    }
}

/**
 * RoundedCornerShape(50) gives 50 percent corners, so the chip has fully round ends at any height.
 */
@Composable
fun SuggestionChip(label: String, onClick: () -> Unit) {
    Text(
        label,
        modifier = Modifier.clip(RoundedCornerShape(50)).background(Color(0xFF1A1A1A)).clickable(onClick = onClick).padding(horizontal = 14.dp, vertical = 8.dp),
        color = MaterialTheme.colorScheme.onBackground,
        fontSize = 13.sp
    )
}

/**
 * The whole row opens the entry, while the ✕ button handles its own click, so tapping it removes
 * the entry without also running onClick.
 */
@Composable
fun HistoryRow(query: String, onClick: () -> Unit, onRemove: () -> Unit) {
    Row(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(query, modifier = Modifier.weight(1f), color = MaterialTheme.colorScheme.onBackground)
        TextButton(onClick = onRemove) { Text("✕", color = MaterialTheme.colorScheme.onSurfaceVariant) }
    }
}
