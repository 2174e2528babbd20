package com.pelmetix.xcore.ui.football

import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.pelmetix.xcore.data.model.FootballMatch
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun FootballScreenMobile(
    onNavigateToChannel: (streamId: Int, channelName: String) -> Unit,
    onAccountClick: () -> Unit = {},
    bottomPadding: Dp = 0.dp
) {
    val viewModel = koinViewModel<FootballViewModel>()
    val state by viewModel.state.collectAsStateWithLifecycle()
    val registry = remember { MobileRowFocusRegistry() }
    val sections = state.matchesGroupedBySection()

    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        when {
            sections.isNotEmpty() -> LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(top = 16.dp, bottom = bottomPadding + 24.dp),
                verticalArrangement = Arrangement.spacedBy(20.dp)
            ) {
                sections.entries.forEachIndexed { rowIndex, (title, matches) ->
                    item(key = title) {
                        MatchSectionRow(
                            title = title,
                            matches = matches,
                            rowIndex = rowIndex,
                            titleModifier = Modifier.focusRequester(registry.titleFor(title)),
                            firstCardFocus = registry.firstCardFor(title),
                            horizontalPadding = 16.dp,
                            onCardFocused = { _, _, _ -> },
                            onMatchClick = { viewModel.onEvent(FootballEvent.MatchClicked(it)) }
                        )
                    }
                }
            }
            state.isLoading || state.isRefreshing -> FootballLoading()
            state.errorMessage != null -> FootballMessage(state.errorMessage!!, retryButtonLabel) {
                viewModel.onEvent(FootballEvent.Retry)
            }
            else -> FootballMessage("Nenhum jogo hoje", updateButtonLabel) {
                viewModel.onEvent(FootballEvent.Refresh)
            }
        }
    }

    FootballOverlays(viewModel, state, onNavigateToChannel)
}

/** Título da seção e a fileira horizontal de cards de jogos. */
@Composable
internal fun MatchSectionRow(
    title: String,
    matches: List<FootballMatch>,
    rowIndex: Int,
    titleModifier: Modifier,
    firstCardFocus: FocusRequester,
    horizontalPadding: Dp,
    onCardFocused: (FootballMatch, Int, Int) -> Unit,
    onMatchClick: (FootballMatch) -> Unit
) {
    val itemContent = MatchRowItemContent(matches, firstCardFocus, onCardFocused, rowIndex, onMatchClick)
    Column(Modifier.fillMaxWidth()) {
        Text(
            text = title,
            modifier = titleModifier.padding(horizontal = horizontalPadding),
            color = Color.White,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold
        )
        Spacer(Modifier.height(12.dp))
        LazyRow(
            modifier = Modifier.focusGroup(),
            contentPadding = PaddingValues(horizontal = horizontalPadding, vertical = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            items(
                count = matches.size,
                key = MatchRowKey({ _, match -> match.id }, matches),
                contentType = MatchRowContentType(matches)
            ) { index -> itemContent.Content(this, index) }
        }
    }
}

@Composable
internal fun FootballLoading() {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(color = MaterialTheme.colorScheme.primary)
    }
}

@Composable
internal fun FootballMessage(message: String, buttonLabel: @Composable RowScope.() -> Unit, onClick: () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(message, color = Color.White, textAlign = TextAlign.Center)
        Spacer(Modifier.height(24.dp))
        Button(onClick = onClick, content = buttonLabel)
    }
}
