package com.pelmetix.xcore.ui.football

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil.compose.SubcomposeAsyncImage
import com.pelmetix.xcore.data.model.FootballMatch
import com.pelmetix.xcore.data.repository.TelemetryClient
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun FootballScreenTv(
    onNavigateToChannel: (streamId: Int, channelName: String) -> Unit,
    bottomPadding: Dp = 0.dp
) {
    val viewModel = koinViewModel<FootballViewModel>()
    val state by viewModel.state.collectAsStateWithLifecycle()
    val telemetryClient = koinInject<TelemetryClient>()
    val registry = remember { TvFootballRowFocusRegistry() }
    val sections = state.matchesGroupedBySection()
    val listState = rememberLazyListState()
    val scope = rememberCoroutineScope()

    val heroMatch = remember { mutableStateOf<FootballMatch?>(null) }
    val focusedMatch = remember { MutableStateFlow<FootballMatch?>(null) }
    val lastScrollToItemAtMs = remember { mutableStateOf(0L) }
    val unexpectedScrollAlreadyReported = remember { mutableStateOf(false) }
    val focusedRowIndex = remember { mutableStateOf<Int?>(null) }

    LaunchedEffect(Unit) {
        focusedMatch.filterNotNull().collect(HeroMatchCollector(heroMatch))
    }
    LaunchedEffect(Unit) {
        snapshotFlow { listState.isScrollInProgress }.collect(
            UnexpectedScrollCollector(telemetryClient, listState, lastScrollToItemAtMs, unexpectedScrollAlreadyReported, focusedRowIndex)
        )
    }
    // Foco inicial no primeiro card da primeira seção
    val firstKey = sections.keys.firstOrNull()
    LaunchedEffect(firstKey) {
        if (firstKey == null) return@LaunchedEffect
        repeat(5) {
            try {
                registry.firstCardFor(firstKey).requestFocus()
                return@LaunchedEffect
            } catch (_: Exception) {
                delay(100)
            }
        }
    }

    val onCardFocused: (FootballMatch, Int, Int) -> Unit = { match, rowIndex, _ ->
        focusedMatch.value = match
        focusedRowIndex.value = rowIndex
        scope.launch {
            lastScrollToItemAtMs.value = System.currentTimeMillis()
            listState.animateScrollToItem(rowIndex)
        }
    }

    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        Column(Modifier.fillMaxSize()) {
            Box(
                Modifier
                    .fillMaxWidth()
                    .height(200.dp)
            ) {
                heroOrSkeleton(heroMatch.value)
            }
            when {
                sections.isNotEmpty() -> LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    state = listState,
                    contentPadding = PaddingValues(top = 8.dp, bottom = bottomPadding + 32.dp),
                    verticalArrangement = Arrangement.spacedBy(20.dp)
                ) {
                    sections.entries.forEachIndexed { rowIndex, (title, matches) ->
                        item(key = title) {
                            MatchSectionRow(
                                title = title,
                                matches = matches,
                                rowIndex = rowIndex,
                                titleModifier = Modifier,
                                firstCardFocus = registry.firstCardFor(title),
                                horizontalPadding = 32.dp,
                                onCardFocused = onCardFocused,
                                onMatchClick = { viewModel.onEvent(FootballEvent.MatchClicked(it)) }
                            )
                        }
                    }
                }
                state.isLoading || state.isRefreshing -> FootballLoading()
                state.errorMessage != null -> FootballMessage(state.errorMessage!!, retryButtonLabelTv) {
                    viewModel.onEvent(FootballEvent.Retry)
                }
                else -> FootballMessage("Nenhum jogo hoje", updateButtonLabelTv) {
                    viewModel.onEvent(FootballEvent.Refresh)
                }
            }
        }
    }

    FootballOverlays(viewModel, state, onNavigateToChannel)
}

@Composable
fun FootballHeroSkeleton() {
    Column(
        Modifier
            .fillMaxSize()
            .padding(32.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.Bottom)
    ) {
        listOf(120.dp, 360.dp, 80.dp).forEach { w ->
            Box(
                Modifier
                    .width(w)
                    .height(18.dp)
                    .clip(RoundedCornerShape(4.dp))
                    .background(Color(0xFF1A1A1A))
            )
        }
    }
}

@Composable
fun FootballHeroContent(match: FootballMatch) {
    Column(
        Modifier
            .fillMaxSize()
            .padding(32.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp, Alignment.Bottom)
    ) {
        Text(match.championshipName.uppercase(), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp, fontWeight = FontWeight.Bold)
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(16.dp)) {
            SubcomposeAsyncImage(
                model = match.home.crestUrl,
                contentDescription = null,
                modifier = Modifier.size(48.dp),
                loading = loadingPlaceholderFull
            )
            Text("${match.home.name} × ${match.away.name}", color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Bold)
            SubcomposeAsyncImage(
                model = match.away.crestUrl,
                contentDescription = null,
                modifier = Modifier.size(48.dp),
                loading = loadingPlaceholderFull
            )
        }
        Text(match.timeLabel, color = MaterialTheme.colorScheme.primary, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            match.broadcasts.forEach { broadcast ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    SubcomposeAsyncImage(
                        model = broadcast.logoUrl,
                        contentDescription = null,
                        modifier = Modifier.size(14.dp),
                        loading = loadingIconSmall,
                        error = errorIconSmall
                    )
                    Text(" ${broadcast.name}", color = Color.White, fontSize = 12.sp)
                }
            }
        }
    }
}
