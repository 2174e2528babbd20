/*
 * Builds the TV main screen: a side navigation rail on the left, a content pane on the right and a
 * refresh progress overlay drawn above both. The selected tab and the account flag are saved
 * across recreation. The pane shows either the account screen or the selected tab's content. One
 * refresh status value is shared by three readers: the side nav's refreshing indicator, the
 * overlay, and the guard that stops a second refresh from starting. On first entry, a retry loop
 * moves focus to the side nav's home entry.
 */
package com.pelmetix.xcore.ui.main

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp
import com.pelmetix.xcore.data.repository.LiveTvRepository
import com.pelmetix.xcore.data.repository.MoviesRepository
import com.pelmetix.xcore.data.repository.SeriesRepository
import com.pelmetix.xcore.ui.account.AccountScreen
import com.pelmetix.xcore.ui.refresh.RefreshProgressOverlayTv
import com.pelmetix.xcore.ui.refresh.RefreshStatus
import com.pelmetix.xcore.ui.refresh.RefreshStep
import com.pelmetix.xcore.ui.refresh.RefreshUiState
import com.pelmetix.xcore.ui.refresh.runRefreshSteps
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.compose.koinInject

/**
 * Main shell: Left side nav + content.
 */
@Composable
fun MainScreenTv(
    onLogout: () -> Unit = {},
    onChannelClick: (Int, String) -> Unit = { _, _ -> },
    onMovieClick: (movieId: Int, title: String) -> Unit = { _, _ -> },
    onChannelEpgClick: (streamId: Int, channelName: String) -> Unit = { _, _ -> },
    onSeriesClick: (Int, String) -> Unit = { _, _ -> },
    onMovieCategoryClick: (String, String) -> Unit = { _, _ -> },
    onSeriesCategoryClick: (String, String) -> Unit = { _, _ -> },
    onSearchClick: () -> Unit = {},
    onChannelListClick: (String, String) -> Unit = { _, _ -> }
) {
    var tab by rememberSaveable { mutableStateOf(MainTab.HOME) }
    // When true, this replaces the tab content with the account screen, but the selected tab is
    // kept. Closing the account view therefore returns to the same tab.
    var showAccount by rememberSaveable { mutableStateOf(false) }
    val req = remember { FocusRequester() }
    // Uses plain remember rather than rememberSaveable, so a recreated screen starts with a fresh
    // RefreshUiState.
    val status = remember { mutableStateOf(RefreshUiState()) }
    // Saved across recreation so that the focus retry loop below runs only once, not again after
    // something like a configuration change.
    var coldStartFocusApplied by rememberSaveable { mutableStateOf(false) }
    val moviesRepository: MoviesRepository = koinInject()
    val seriesRepository: SeriesRepository = koinInject()
    val liveTvRepository: LiveTvRepository = koinInject()
    val scope = rememberCoroutineScope()

    LaunchedEffect(Unit) {
        if (coldStartFocusApplied) return@LaunchedEffect
        // The 300 ms wait plus five tries at 150 ms intervals makes attempts at about 300, 450,
        // 600, 750 and 900 ms. The flag is set at about 1050 ms.
        delay(300)
        repeat(5) {
            try {
                // requestFocus throws if the requester is not attached to a node yet. The
                // exception is swallowed, and the next loop pass tries again.
                req.requestFocus()
            } catch (_: Exception) {
            }
            delay(150)
        }
        coldStartFocusApplied = true
    }

    // Enabled only while the account view is open, so Back closes it. Otherwise, Back passes to
    // outer handlers.
    BackHandler(enabled = showAccount) { showAccount = false }

    fun openAccount() {
        showAccount = true
    }
    // Choosing a tab also closes the account view, so the chosen section becomes visible.
    fun openSection(section: MainTab) {
        tab = section
        showAccount = false
    }

    // Keyed on the scope and the repositories so the lambda stays stable across recompositions.
    // The Running check reads status at call time, so it relies on runRefreshSteps reporting
    // Running through the callback.
    val onRefreshLists = remember(scope, liveTvRepository, seriesRepository, moviesRepository) { {
        // Ignore the request while a refresh is already running
        if (status.value.status != RefreshStatus.Running) {
            scope.launch {
                // The steps are listed as channels, series, then movies. Series and movies pass
                // true to refreshIfNeeded. Each update from runRefreshSteps is written into the
                // shared status.
                runRefreshSteps(
                    listOf(
                        RefreshStep("Atualizando canais...") { liveTvRepository.forceRefresh() },
                        RefreshStep("Atualizando séries...") { seriesRepository.refreshIfNeeded(true) },
                        RefreshStep("Atualizando filmes...") { moviesRepository.refreshIfNeeded(true) }
                    )
                ) { status.value = it }
            }
        }
    } }

    Box(modifier = Modifier.fillMaxSize()) {
        Row(
            Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background)
        ) {
            // homeFocusRequester receives the same requester that the cold-start loop focuses.
            TvSideNav(
                selected = tab,
                onTabSelected = { new ->
                    openSection(new)
                },
                onSearchClick = onSearchClick,
                onAccountClick = { openAccount() },
                isRefreshing = status.value.status == RefreshStatus.Running,
                onRefreshLists = { onRefreshLists() },
                homeFocusRequester = req
            )

            Box(
                Modifier
                    .weight(1f)
                    .fillMaxSize()
            ) {
                if (showAccount) {
                    AccountScreen(
                        onLogout = onLogout,
                        bottomPadding = 0.dp
                    )
                } else {
                    // onNavigateToFootball does the same as openSection(MainTab.FOOTBALL), written
                    // inline.
                    TabContent(
                        tab = tab,
                        onSearchClick = onSearchClick,
                        onAccountClick = { openAccount() },
                        onNavigateToFootball = {
                            tab = MainTab.FOOTBALL
                            showAccount = false
                        },
                        onChannelClick = onChannelClick,
                        onChannelEpgClick = onChannelEpgClick,
                        onChannelListClick = onChannelListClick,
                        onMovieClick = onMovieClick,
                        onSeriesClick = onSeriesClick,
                        onMovieCategoryClick = onMovieCategoryClick,
                        onSeriesCategoryClick = onSeriesCategoryClick,
                        bottomPadding = 0.dp
                    )
                }
            }
        }
        // Placed last in the outer Box so it draws above the Row. Dismissing it resets status to a
        // new default RefreshUiState.
        RefreshProgressOverlayTv(status.value) { status.value = RefreshUiState() }
    }
}
