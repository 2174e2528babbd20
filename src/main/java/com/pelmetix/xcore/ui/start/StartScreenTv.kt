/*
 * Builds the TV start screen, with a hero banner pinned over the top of the screen and, beneath
 * it, a lazy column holding today's matches row or a loading placeholder. StartScreenTv gets
 * StartViewModel from Koin and collects its state with lifecycle awareness. It also runs a timed
 * loop that sends each hero item in turn to the view model as a CardFocused event.
 * LoadedContentStartTv stacks the column and the hero in a BoxWithConstraints, and pads the
 * column's top by the hero's height so the rows start where the hero ends. The matches row fetches
 * its first card's focus requester from a registry remembered once per screen.
 */
package com.pelmetix.xcore.ui.start

import androidx.compose.foundation.background
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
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
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.pelmetix.xcore.data.model.FootballMatch
import kotlinx.coroutines.delay
import org.koin.compose.viewmodel.koinViewModel

/**
 * Pause between hero events; with three hero items, each one is sent every 15 seconds.
 */
private const val HERO_AUTO_ROTATE_MS = 5_000L

/**
 * Key passed to the focus registry to get the requester that is attached to the matches row's
 * first card.
 */
private const val MATCHES_KEY = "__matches__"

/**
 * Share of the container height given to the hero and also used as the column's top padding; on a
 * 720dp-tall container, both are 360dp.
 */
private const val HERO_HEIGHT_FRACTION = 0.50f // 50% da tela
private const val ROWS_TOP_FRACTION = 0.50f

/**
 * Entry composable for the screen; of its parameters, only bottomPadding and onMatchesClick are
 * passed on to the content.
 */
@Composable
fun StartScreenTv(
    bottomPadding:      Dp                       = 0.dp,
    onMovieClick:       (Int, String) -> Unit     = { _, _ -> },
    onSeriesClick:      (Int, String) -> Unit     = { _, _ -> },
    onChannelClick:     (Int, String) -> Unit     = { _, _ -> },
    onSearchClick:      () -> Unit               = {},
    onAccountClick:     () -> Unit               = {},
    onMatchesClick:     () -> Unit               = {},
    onChannelListClick: (String, String) -> Unit = { _, _ -> }
) {
    val viewModel = koinViewModel<StartViewModel>()
    val state by viewModel.state.collectAsStateWithLifecycle()

    // Hero auto-rotate
    LaunchedEffect(state.heroItems) {
        // The effect is keyed on heroItems, so a new list cancels the running loop and starts
        // again from index 0; an empty list returns at once and sends nothing.
        val items = state.heroItems
        if (items.isEmpty()) return@LaunchedEffect
        var index = 0
        while (true) {
            // The modulo wraps the counter over the list; with 3 items, index 4 picks the item at
            // position 1.
            val item = items[index % items.size]
            // Turns the HeroItem into the matching FocusedHeroItem, the same event type the view
            // model takes for focused cards.
            viewModel.onEvent(
                StartEvent.CardFocused(
                    when (item) {
                        is HeroItem.Movie  -> FocusedHeroItem.Movie(item.movie)
                        is HeroItem.Series -> FocusedHeroItem.Series(item.series)
                    }
                )
            )
            // The loop only ends when this suspension is cancelled, which happens when the key
            // changes or the screen leaves composition.
            delay(HERO_AUTO_ROTATE_MS)
            index++
        }
    }

    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        LoadedContentStartTv(
            state          = state,
            bottomPadding  = bottomPadding,
            onMatchesClick = onMatchesClick
        )
    }
}

@Composable
private fun LoadedContentStartTv(
    state:          StartState,
    bottomPadding:  Dp,
    onMatchesClick: () -> Unit
) {
    // Remembered so the same registry, and the focus requesters it hands out, survive
    // recomposition.
    val focusRegistry = remember { TvStartRowFocusRegistry() }

    BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
        // Derived from the measured maximum height, so the hero size follows the screen rather
        // than a fixed dp value.
        val heroH = maxHeight * HERO_HEIGHT_FRACTION

        // Rows começam abaixo do hero
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(
                top    = heroH,
                bottom = bottomPadding + 32.dp
            ),
            verticalArrangement = Arrangement.spacedBy(20.dp)
        ) {
            // Row de jogos do dia
            if (state.homeHighlightMatches.isNotEmpty()) {
                // The keys "matches" and "matches_loading" differ, so switching from the
                // placeholder to loaded matches replaces the item instead of reusing it.
                item(key = "matches") {
                    HighlightMatchesRowTv(
                        matches   = state.homeHighlightMatches,
                        registry  = focusRegistry,
                        rowIndex  = 0,
                        onClick   = onMatchesClick,
                        onCardFocused = { _, _ -> }
                    )
                }
            } else if (state.isMatchesLoading) {
                item(key = "matches_loading") {
                    MatchesLoadingRowTv()
                }
            }
        }

        // Hero sobreposto pela metade da tela
        Box(
            Modifier
                .fillMaxWidth()
                .height(heroH)
                .align(Alignment.TopStart)
                .background(Color(0xFF0A0A0A))
        ) {
            // The enclosing Box is declared after the LazyColumn, so it draws on top of it, and
            // its opaque background hides rows that scroll up behind the hero.
            StartHeroBannerTv(
                state    = state,
                modifier = Modifier.fillMaxSize()
            )
        }
    }
}

/**
 * Header plus a horizontal lazy row of match cards; every card calls the same onClick, and a card
 * that gains focus reports its match together with rowIndex.
 */
@Composable
private fun HighlightMatchesRowTv(
    matches:       List<FootballMatch>,
    registry:      TvStartRowFocusRegistry,
    rowIndex:      Int,
    onClick:       () -> Unit,
    onCardFocused: (FocusedHeroItem, Int) -> Unit
) {
    // Requester from the registry, attached only to the card at index 0, so requesting focus
    // through it lands on the row's first card.
    val firstFr = registry.firstCardFor(MATCHES_KEY)

    // focusGroup groups the header and the cards as one focus group for D-pad navigation.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .focusGroup(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text("⚽ JOGOS DE HOJE",
            modifier = Modifier.padding(horizontal = 32.dp),
            color = Color.White, fontSize = 16.sp,
            fontWeight = FontWeight.Bold)

        Spacer(modifier = Modifier.height(12.dp))

        LazyRow(
            contentPadding = PaddingValues(horizontal = 32.dp, vertical = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Items are keyed by match.id; LazyRow throws if two matches share an id.
            itemsIndexed(matches, key = { _, match -> match.id }) { index, match ->
                val cardMod = if (index == 0) Modifier.focusRequester(firstFr) else Modifier
                // The lambda is remembered per callback, match and row, so it is not rebuilt on
                // each recomposition; it acts only when focus is gained, not when it is lost.
                val onFocused = remember(onCardFocused, match, rowIndex) {
                    { focusState: FocusState ->
                        if (focusState.isFocused) {
                            onCardFocused(FocusedHeroItem.Match(match), rowIndex)
                        }
                    }
                }
                // cardMod comes first, so the first card's focusRequester and the focus listener
                // sit on the same Box.
                Box(modifier = cardMod.onFocusChanged(onFocused)) {
                    MatchCardCompact(
                        match   = match,
                        onClick = onClick
                    )
                }
            }
        }
    }
}

/**
 * Placeholder shown while matches load; it repeats the row header above grey skeleton cards.
 */
@Composable
fun MatchesLoadingRowTv() {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text("⚽ JOGOS DE HOJE",
            modifier = Modifier.padding(horizontal = 32.dp),
            color = Color.White, fontSize = 16.sp,
            fontWeight = FontWeight.Bold)
        Spacer(modifier = Modifier.height(12.dp))
        Row(
            modifier = Modifier.padding(horizontal = 32.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Always four skeleton boxes of 150×92dp, whatever the number of matches that later
            // load.
            repeat(4) {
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
            modifier = Modifier.padding(horizontal = 32.dp),
            color = Color.White.copy(alpha = 0.5f), fontSize = 12.sp)
    }
}
