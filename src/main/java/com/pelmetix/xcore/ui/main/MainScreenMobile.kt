/*
 * Builds the phone layout of the main screen: a branded top bar, a bottom bar with one item per
 * tab plus a refresh action, a search button, and a content area showing either the account screen
 * or the selected tab. The current tab and the account flag are saved across recreation, and every
 * tab change clears the account flag. A refresh starts only when none is running; refreshLists
 * receives the state holder and writes progress into it. Both the bottom bar and a full-screen
 * overlay read that state.
 */
package com.pelmetix.xcore.ui.main

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.pelmetix.xcore.data.repository.LiveTvRepository
import com.pelmetix.xcore.data.repository.MoviesRepository
import com.pelmetix.xcore.data.repository.SeriesRepository
import com.pelmetix.xcore.ui.account.AccountScreen
import com.pelmetix.xcore.ui.refresh.RefreshProgressOverlay
import com.pelmetix.xcore.ui.refresh.RefreshStatus
import com.pelmetix.xcore.ui.refresh.RefreshUiState
import com.pelmetix.xcore.ui.theme.LocalBranding
import com.pelmetix.xcore.ui.theme.OnBackground
import com.pelmetix.xcore.ui.theme.SurfaceContainer
import kotlinx.coroutines.launch
import org.koin.compose.koinInject

/**
 * Every navigation callback defaults to a no-op and is passed straight through to TabContent,
 * except onLogout, which goes to AccountScreen, and onSearchClick, which also drives the floating
 * button.
 */
@Composable
fun MainScreenMobile(
    onLogout: () -> Unit = {},
    onChannelClick: (Int, String) -> Unit = { _, _ -> },
    onMovieClick: (Int, String) -> Unit = { _, _ -> },
    onChannelEpgClick: (Int, String) -> Unit = { _, _ -> },
    onSeriesClick: (Int, String) -> Unit = { _, _ -> },
    onMovieCategoryClick: (String, String) -> Unit = { _, _ -> },
    onSeriesCategoryClick: (String, String) -> Unit = { _, _ -> },
    onSearchClick: () -> Unit = {},
    onChannelListClick: (String, String) -> Unit = { _, _ -> }
) {
    var currentTab by rememberSaveable { mutableStateOf(MainTab.HOME) }
    // The account screen replaces the tab content without changing currentTab, so closing it
    // returns to the tab that was open before.
    var showAccount by rememberSaveable { mutableStateOf(false) }

    // The repositories come from Koin and are used only by the refresh action.
    val moviesRepository: MoviesRepository = koinInject()
    val seriesRepository: SeriesRepository = koinInject()
    val liveTvRepository: LiveTvRepository = koinInject()
    // This scope belongs to the composition, so a refresh still running when the screen leaves
    // composition is cancelled with it.
    val scope = rememberCoroutineScope()
    // The holder uses plain remember, not rememberSaveable, so refresh progress is lost on
    // recreation. The holder itself is passed to refreshLists so the coroutine can write into it;
    // refreshState is only a delegate for reading it here.
    val refreshStateHolder = remember { mutableStateOf(RefreshUiState()) }
    var refreshState by refreshStateHolder

    // Back is intercepted only while the account screen is open, where it closes that screen.
    // Otherwise the press falls through to other handlers.
    BackHandler(enabled = showAccount) { showAccount = false }

    val onAccountClick: () -> Unit = {
        showAccount = true
    }

    // Passed to the tab content so it can jump to the football tab; it also closes the account
    // screen in case it was open.
    val onFootballClick: () -> Unit = {
        currentTab = MainTab.FOOTBALL
        showAccount = false
    }

    // The status is read at click time, so a tap while a refresh is Running does nothing. The
    // bottom bar item is also disabled in that state, so this check is a second guard.
    val onRefreshLists: () -> Unit = {
        if (refreshState.status != RefreshStatus.Running) {
            scope.launch {
                // Each progress update replaces the whole state object held by refreshStateHolder.
                refreshLists(
                    liveTvRepository = liveTvRepository,
                    seriesRepository = seriesRepository,
                    moviesRepository = moviesRepository,
                    refreshState = refreshStateHolder
                )
            }
        }
    }

    // Any tab tap closes the account screen, including a tap on the tab that is already selected.
    val onTabSelected: (MainTab) -> Unit = { tab ->
        currentTab = tab
        showAccount = false
    }

    // The outer Box lets the refresh overlay draw above the whole Scaffold, bars included.
    Box(modifier = Modifier.fillMaxSize()) {
        Scaffold(
            topBar = {
                BrandedTopBarMobile(
                    onAccountClick = onAccountClick,
                    showAccountButton = !showAccount
                )
            },
            bottomBar = {
                XCoreBottomBar(
                    tab = currentTab,
                    isRefreshing = refreshState.status == RefreshStatus.Running,
                    onRefreshLists = onRefreshLists,
                    onTabSelected = onTabSelected
                )
            },
            floatingActionButton = {
                FloatingActionButton(
                    onClick = onSearchClick,
                    modifier = Modifier.size(56.dp),
                    shape = CircleShape,
                    containerColor = SurfaceContainer,
                    contentColor = OnBackground
                ) {
                    Icon(
                        imageVector = Icons.Filled.Search,
                        contentDescription = "Pesquisar"
                    )
                }
            },
            containerColor = MaterialTheme.colorScheme.background
        ) { innerPadding ->
            Box(
                modifier = Modifier
                    .padding(top = innerPadding.calculateTopPadding())
                    .consumeWindowInsets(innerPadding)
            ) {
                // Only the top inset is applied as padding here. The bottom inset is passed down
                // as bottomPadding so the content can reserve space for the bottom bar itself, and
                // consumeWindowInsets stops inner layouts from applying the same insets a second
                // time.
                if (showAccount) {
                    AccountScreen(
                        onLogout = onLogout,
                        bottomPadding = innerPadding.calculateBottomPadding()
                    )
                } else {
                    TabContent(
                        tab = currentTab,
                        onChannelClick = onChannelClick,
                        onMovieClick = onMovieClick,
                        onChannelEpgClick = onChannelEpgClick,
                        onSeriesClick = onSeriesClick,
                        onMovieCategoryClick = onMovieCategoryClick,
                        onSeriesCategoryClick = onSeriesCategoryClick,
                        onSearchClick = onSearchClick,
                        onAccountClick = onAccountClick,
                        onNavigateToFootball = onFootballClick,
                        onChannelListClick = onChannelListClick,
                        bottomPadding = innerPadding.calculateBottomPadding()
                    )
                }
            }
        }

        // Dismissing writes a fresh default RefreshUiState into the same holder that refreshLists
        // writes to.
        RefreshProgressOverlay(
            state = refreshState,
            onDismiss = { refreshState = RefreshUiState() }
        )
    }
}

/**
 * Shows the client logo when the branding has a usable logo URL, and otherwise the client name in
 * upper case, falling back to "XCORE". The account button is hidden while the account screen is
 * already open.
 */
@Composable
private fun BrandedTopBarMobile(
    onAccountClick: () -> Unit,
    showAccountButton: Boolean = true
) {
    val branding = LocalBranding.current
    val logoUrl = branding.logoUrl
    // A null, empty or whitespace-only URL counts as no logo and selects the text branch.
    val hasLogo = !logoUrl.isNullOrBlank()

    // The bar uses a fixed dark colour instead of a theme colour, matching the bottom bar.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        color = Color(0xFF0F0F0F)
    ) {
        // statusBarsPadding comes before height, so the 56dp row sits below the status bar while
        // the Surface still fills the area behind it. With a 24dp status bar inset the bar is 80dp
        // tall in total.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .statusBarsPadding()
                .height(56.dp)
                .padding(horizontal = 12.dp)
        ) {
            if (hasLogo) {
                // ContentScale.Fit keeps the aspect ratio inside the 160x40dp limits. For example,
                // a 400x100 image shows at 160x40, and a square image shows at 40x40.
                AsyncImage(
                    model = logoUrl,
                    contentDescription = branding.clientName ?: "Logo",
                    modifier = Modifier
                        .align(Alignment.CenterStart)
                        .heightIn(max = 40.dp)
                        .widthIn(max = 160.dp),
                    contentScale = ContentScale.Fit
                )
            } else {
                // maxLines and the 200dp width cap make a long client name end in an ellipsis
                // instead of running under the account button.
                Text(
                    text = (branding.clientName ?: "XCORE").uppercase(),
                    color = MaterialTheme.colorScheme.primary,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold,
                    letterSpacing = 1.5.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier
                        .align(Alignment.CenterStart)
                        .widthIn(max = 200.dp)
                )
            }

            // The account button is pinned to the end of the bar and opens the account screen
            // through onAccountClick.
            if (showAccountButton) {
                IconButton(
                    onClick = onAccountClick,
                    modifier = Modifier.align(Alignment.CenterEnd)
                ) {
                    Icon(
                        imageVector = Icons.Filled.AccountCircle,
                        contentDescription = "Conta"
                    )
                }
            }
        }
    }
}

/**
 * Draws one item per MainTab entry, in declaration order, followed by a refresh item that is not a
 * tab.
 */
@Composable
private fun XCoreBottomBar(
    tab: MainTab,
    isRefreshing: Boolean,
    onRefreshLists: () -> Unit,
    onTabSelected: (MainTab) -> Unit
) {
    NavigationBar(
        containerColor = Color(0xFF0F0F0F),
        contentColor = MaterialTheme.colorScheme.onBackground
    ) {
        // The indicator is transparent, so the selected tab is shown only by the primary colour
        // and a bold label.
        MainTab.entries.forEach { item ->
            NavigationBarItem(
                selected = tab == item,
                onClick = { onTabSelected(item) },
                icon = {
                    Icon(
                        imageVector = item.iconVector,
                        contentDescription = item.label
                    )
                },
                label = {
                    Text(
                        text = item.label,
                        fontWeight = if (item == tab) FontWeight.Bold else FontWeight.Normal
                    )
                },
                colors = NavigationBarItemDefaults.colors(
                    selectedIconColor = MaterialTheme.colorScheme.primary,
                    selectedTextColor = MaterialTheme.colorScheme.primary,
                    indicatorColor = Color.Transparent,
                    unselectedIconColor = MaterialTheme.colorScheme.onSurfaceVariant,
                    unselectedTextColor = MaterialTheme.colorScheme.onSurfaceVariant
                )
            )
        }

        // The refresh item is never marked selected. While a refresh runs it is disabled, and its
        // icon and label change to show progress.
        NavigationBarItem(
            selected = false,
            onClick = onRefreshLists,
            icon = {
                if (isRefreshing) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(24.dp),
                        color = MaterialTheme.colorScheme.primary,
                        strokeWidth = 2.dp
                    )
                } else {
                    Icon(
                        imageVector = Icons.Filled.Refresh,
                        contentDescription = "Atualizar listas"
                    )
                }
            },
            enabled = !isRefreshing,
            label = {
                Text(
                    text = if (isRefreshing) "Atualizando" else "Atualizar",
                    fontWeight = FontWeight.Normal
                )
            },
            colors = NavigationBarItemDefaults.colors(
                selectedIconColor = MaterialTheme.colorScheme.primary,
                selectedTextColor = MaterialTheme.colorScheme.primary,
                indicatorColor = Color.Transparent,
                unselectedIconColor = MaterialTheme.colorScheme.onSurfaceVariant,
                unselectedTextColor = MaterialTheme.colorScheme.onSurfaceVariant
            )
        )
    }
}
