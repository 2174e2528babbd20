/*
 * Builds the phone start screen from the StartViewModel state: hero items become tappable cards in
 * a horizontal row, and below them comes one of three blocks. That block is either today's
 * highlighted matches, a loading placeholder, or an error message with a retry button. Card and
 * row clicks go up to the caller through the callback parameters, usually with an id and a name.
 * Only the retry button sends anything back to the view model.
 */
package com.pelmetix.xcore.ui.start

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil.compose.SubcomposeAsyncImage
import com.pelmetix.xcore.data.model.FootballMatch
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun StartScreenMobile(
    bottomPadding: Dp = 0.dp,
    onMovieClick: (Int, String) -> Unit = { _, _ -> },
    onSeriesClick: (Int, String) -> Unit = { _, _ -> },
    onChannelClick: (Int, String) -> Unit = { _, _ -> },
    onSearchClick: () -> Unit = {},
    onAccountClick: () -> Unit = {},
    onMatchesClick: () -> Unit = {},
    onChannelListClick: (String, String) -> Unit = { _, _ -> }
) {
    val viewModel = koinViewModel<StartViewModel>()
    // collectAsStateWithLifecycle pauses collection while the lifecycle is below STARTED, so the
    // screen keeps its last state until it is visible again.
    val state by viewModel.state.collectAsStateWithLifecycle()

    // Rebuilt on every composition from the current state, and each entry carries its own click
    // lambda. A movie uses its cover and falls back to streamIcon when the cover is null, while a
    // series passes its cover as it is. The badge text tells the two kinds apart.
    val heroes = state.heroItems.map { item ->
        when (item) {
            is HeroItem.Movie -> HeroDataMobile(item.movie.name, item.movie.cover ?: item.movie.streamIcon, "FILME") {
                // Forwards streamId and name, the pair that onMovieClick takes.
                onMovieClick(item.movie.streamId, item.movie.name)
            }
            is HeroItem.Series -> HeroDataMobile(item.series.name, item.series.cover, "SÉRIE") {
                onSeriesClick(item.series.seriesId, item.series.name)
            }
        }
    }

    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(top = 8.dp, bottom = bottomPadding + 24.dp),
            verticalArrangement = Arrangement.spacedBy(20.dp)
        ) {
            // With no heroes no item is added at all, so the 20dp spacedBy gap above the next
            // block disappears with it.
            if (heroes.isNotEmpty()) {
                // Stable keys let the lazy list keep each block's state, such as the hero row's
                // scroll position, when the blocks around it appear or vanish.
                item(key = "hero") {
                    LazyRow(
                        contentPadding = PaddingValues(horizontal = 16.dp),
                        horizontalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        items(heroes) { hero -> HeroCardMobile(hero) }
                    }
                }
            }
            // At most one of these three branches is shown, checked in this order, so matches win
            // over loading. The empty message appears only when there are no matches and nothing
            // is loading. For example, heroes present, no matches, isMatchesLoading false and
            // isCompletelyEmpty false shows the hero row alone.
            if (state.homeHighlightMatches.isNotEmpty()) {
                item(key = "matches") {
                    HighlightMatchesRowMobile(state.homeHighlightMatches, onMatchesClick)
                }
            } else if (state.isMatchesLoading) {
                // The loading row's content is a single lambda held by
                // ComposableSingletonsStartScreenMobile rather than one created here.
                item(key = "matches_loading", content = ComposableSingletonsStartScreenMobile.matchesLoadingRow)
            } else if (state.isCompletelyEmpty) {
                item(key = "empty") {
                    Column(
                        modifier = Modifier.fillMaxWidth().padding(32.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text("Não foi possível carregar", color = Color.White, fontSize = 16.sp)
                        Spacer(Modifier.height(16.dp))
                        // Retry is the only event this screen sends to the view model; what it
                        // reloads is decided in StartViewModel.
                        Button(onClick = { viewModel.onEvent(StartEvent.Retry) }) { Text("TENTAR NOVAMENTE") }
                    }
                }
            }
        }
    }
}

@Composable
private fun HeroCardMobile(hero: HeroDataMobile) {
    // A fixed 300 by 170 card. clip comes before background and clickable, so both the fill and
    // the touch feedback follow the 12dp rounded corners.
    Box(
        Modifier
            .width(300.dp)
            .height(170.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(Color(0xFF1A1A1A))
            .clickable(onClick = hero.onClick)
    ) {
        // Crop fills the whole card whatever the image's aspect ratio and cuts off the overflow.
        // While loading and on failure, the placeholders from
        // ComposableSingletonsStartScreenMobile are drawn instead.
        SubcomposeAsyncImage(
            model = hero.imageUrl,
            contentDescription = hero.title,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
            loading = ComposableSingletonsStartScreenMobile.heroImageLoadingPlaceholder,
            error = ComposableSingletonsStartScreenMobile.heroImageErrorPlaceholder
        )
        // Drawn after the image, so it sits on top of it at the bottom edge; the 60% black band
        // keeps the white title readable over bright pictures.
        Column(
            Modifier
                .align(Alignment.BottomStart)
                .fillMaxWidth()
                .background(Color.Black.copy(alpha = 0.6f))
                .padding(12.dp)
        ) {
            Text(hero.badge, color = MaterialTheme.colorScheme.primary, fontSize = 10.sp, fontWeight = FontWeight.Bold)
            // maxLines 1 keeps a long title from growing the band upward over the image.
            Text(hero.title, color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold, maxLines = 1)
        }
    }
}

@Composable
private fun HighlightMatchesRowMobile(matches: List<FootballMatch>, onClick: () -> Unit) {
    // itemContent is built from the matches and the click handler on each composition and draws
    // the match at each index of the row.
    val itemContent = HighlightMatchesItemContent(matches, onClick)
    Column(Modifier.fillMaxWidth()) {
        // The same heading as in MatchesLoadingRowMobile, so the header stays put when loading
        // turns into content.
        Text("⚽ JOGOS DE HOJE",
            modifier = Modifier.padding(horizontal = 16.dp),
            color = Color.White, fontSize = 16.sp,
            fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(12.dp))
        LazyRow(
            contentPadding = PaddingValues(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // The key comes from HighlightMatchesKey, given a selector that reads a match's id, so
            // a card's state stays with its match when the list changes.
            items(
                count = matches.size,
                key = HighlightMatchesKey({ (it as FootballMatch).id }, matches),
                contentType = HighlightMatchesContentType(
                    HighlightMatchesNullContentType, matches
                )
            ) { index -> itemContent.invoke(this, index, currentComposer, 0) }
        }
    }
}

@Composable
fun MatchesLoadingRowMobile() {
    Column(Modifier.fillMaxWidth()) {
        Text("⚽ JOGOS DE HOJE",
            modifier = Modifier.padding(horizontal = 16.dp),
            color = Color.White, fontSize = 16.sp,
            fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(12.dp))
        // A plain Row rather than a LazyRow, since the count is fixed at three and nothing needs
        // to scroll.
        Row(
            modifier = Modifier.padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            repeat(3) {
                Box(
                    Modifier
                        .width(150.dp)
                        .height(92.dp)
                        .clip(RoundedCornerShape(10.dp))
                        .background(Color(0xFF1A1A1A))
                )
            }
        }
        Spacer(Modifier.height(8.dp))
        Text("Carregando jogos...",
            modifier = Modifier.padding(horizontal = 16.dp),
            color = Color.White.copy(alpha = 0.5f), fontSize = 12.sp)
    }
}
