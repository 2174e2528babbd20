/*
 * Decides where the app starts, keeps the splash up during boot, then shows either the
 * forced-update screen or the full navigation graph. One launch effect reads the login state,
 * starts the update check and waits for both a minimum splash time and the next update state
 * (capped by a timeout). Only then does it set startDestination and booted, which the body reads
 * to leave the splash. The update state is collected for the whole lifetime, so the forced gate
 * keeps being re-checked after boot too. Routes carry ids and text, and each destination
 * URL-decodes its text arguments before passing them to its screen.
 */
package com.pelmetix.xcore.ui.navigation

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.pelmetix.xcore.data.local.TokenStore
import com.pelmetix.xcore.data.repository.AppUpdateState
import com.pelmetix.xcore.ui.home.ChannelListScreen
import com.pelmetix.xcore.ui.login.LoginScreen
import com.pelmetix.xcore.ui.main.MainScreen
import com.pelmetix.xcore.ui.player.PlayerScreen
import com.pelmetix.xcore.ui.search.SearchScreen
import com.pelmetix.xcore.ui.splash.SplashScreen
import com.pelmetix.xcore.ui.theme.LocalIsTv
import com.pelmetix.xcore.ui.update.AppUpdateViewModel
import com.pelmetix.xcore.ui.update.ForcedUpdateScreen
import com.pelmetix.xcore.ui.update.UpdateDialogHost
import com.pelmetix.xcore.util.DeviceTypeProvider
import com.pelmetix.xcore.util.NotificationPermissionRequester
import java.net.URLDecoder
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

/** How long the composable waits on boot for the remaining update state to settle. */
private const val BOOT_CHECK_TIMEOUT_MS = 4_000L

/** Minimum time the splash stays on screen. */
internal const val SPLASH_MIN_MS = 1_900L

/**
 * Root navigation graph for XCore.
 *
 * Shows the splash until the start destination is known and the boot-time
 * update check has settled (or timed out), then either the forced-update
 * screen or the nav graph. [onReadyToShow] is invoked when the boot sequence
 * starts.
 */
@Composable
fun XCoreNavHost(onReadyToShow: () -> Unit = {}) {
    // Created up front so the same controller drives both NavHost and the current-route lookup
    // near the end that gates the update dialog.
    val navController  = rememberNavController()
    // Read only once, inside the launch effect. Later logins and logouts are handled by the route
    // callbacks, not by re-reading this.
    val tokenStore: TokenStore = koinInject()
    // Remember it so the check runs once, not on every recomposition that is
    // driven by state changes.
    val deviceTypeProvider: DeviceTypeProvider = koinInject()
    // The value is published through LocalIsTv below, so every screen sees it, the splash and
    // forced-update screens included.
    val isTv = remember { deviceTypeProvider.isTv() }

    // Drives both the forced-update gate and the update dialog below.
    val updateViewModel: AppUpdateViewModel = koinViewModel()

    // App-owned state, NOT the NavController back stack: the nav graph is keyed
    // to startDestination, so we must know it before mounting NavHost at all.
    var startDestination by remember { mutableStateOf<String?>(null) }
    // Set to true only at the end of the launch effect, after the minimum splash time and the
    // update wait. If the effect is cancelled before then, the splash stays.
    var booted by remember { mutableStateOf(false) }

    // Keyed on Unit, so the boot sequence runs once per entry of this composable into the
    // composition, not on recomposition.
    LaunchedEffect(Unit) {
        // Called before any waiting, so the caller is notified while the splash is still showing.
        onReadyToShow()
        // Fire the update check so the forced-update gate below has a result.
        // Not awaited inline; the wait below is capped by BOOT_CHECK_TIMEOUT_MS.
        updateViewModel.checkOnLaunch()

        // Chosen before the waits, but published only at the end, together with booted.
        val destination = if (tokenStore.isLoggedIn()) XCoreRoute.Main.route
        else XCoreRoute.Login.route

        // Hold the splash a moment even when everything is already loaded.
        val minSplash = launch { delay(SPLASH_MIN_MS) }
        // state is a StateFlow, which replays its current value to a new collector; drop(1) skips
        // that value, so first() resumes on the next emission. The result is discarded: either a
        // new state arrives, or null comes back after 4000 ms. For example, if the check settles
        // at 600 ms, this returns at 600 ms.
        withTimeoutOrNull(BOOT_CHECK_TIMEOUT_MS) { updateViewModel.state.drop(1).first() }
        // Enforces the minimum. Boot takes max(1900 ms, time for the update state to change),
        // capped at 4000 ms. In the 600 ms example, the splash ends at 1900 ms; with no state
        // change, it ends at 4000 ms.
        minSplash.join()

        // Both writes happen together at the end. The body checks both values, so the splash stays
        // until each is set.
        startDestination = destination
        booted = true
    }

    // Collected continuously, so a forced update reported after boot also swaps the nav graph for
    // the forced-update screen on the next recomposition.
    val updateState by updateViewModel.state.collectAsStateWithLifecycle()
    // A forced update covers EVERYTHING, not just Main — an update required to
    // keep the app working is required before login too.
    val forced = when (val s = updateState) {
        is AppUpdateState.Available -> s.forced
        is AppUpdateState.Downloading -> s.info.forceUpdate
        is AppUpdateState.ReadyToInstall -> s.info.forceUpdate
        is AppUpdateState.Error -> s.forced
        else -> false
    }

    // Wraps all three branches, so LocalIsTv is available to every screen below.
    CompositionLocalProvider(LocalIsTv provides isTv) {
        // Copied into a local val because a delegated var can't be smart-cast; after the null
        // check below, start is a non-null String for NavHost.
        val start = startDestination
        // Boot is checked before forced, so during the splash a forced update isn't shown yet.
        if (!booted || start == null) {
            SplashScreen()
        } else if (forced) {
            // Replaces the whole nav graph, so no route, not even Login, is reachable while any of
            // the four forced states holds.
            ForcedUpdateScreen(updateViewModel)
        } else {
        // Layers its children in order, so the update dialog and permission requester composed
        // after NavHost are drawn over it.
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // Receives start only once boot has finished, so the graph is built with its final start
        // destination rather than a placeholder.
        NavHost(
            navController    = navController,
            startDestination = start,
        ) {
            // ── Auth flow ─────────────────────────────────────────────────────
            composable(XCoreRoute.Login.route) {
                // The auth flow has no back handling of its own; leaving Login is done only by
                // onLoginSuccess.
                LoginScreen(
                    onLoginSuccess = {
                        navController.navigate(XCoreRoute.Main.route) {
                            // Remove Login from the back stack so the back button
                            // exits the app instead of returning to login.
                            popUpTo(XCoreRoute.Login.route) { inclusive = true }
                        }
                    },
                )
            }

            // ── Main shell ────────────────────────────────────────────────────
            composable(XCoreRoute.Main.route) {
                // Each callback pushes a route built by XCoreRoute and leaves Main on the back
                // stack, so back from those screens returns here.
                MainScreen(
                    onLogout = {
                        navController.navigate(XCoreRoute.Login.route) {
                            // Removes Main, so pressing back on the Login screen after logout
                            // leaves the app instead of returning to Main.
                            popUpTo(XCoreRoute.Main.route) { inclusive = true }
                        }
                    },
                    onChannelClick = { streamId, streamName ->
                        navController.navigate(XCoreRoute.Player.create(streamId, streamName))
                    },
                    onMovieClick = { streamId, streamName ->
                        navController.navigate(XCoreRoute.MovieDetail.create(streamId, streamName))
                    },
                    onChannelEpgClick = { streamId, streamName ->
                        navController.navigate(XCoreRoute.ChannelEpg.create(streamId, streamName))
                    },
                    onSeriesClick = { seriesId, seriesName ->
                        navController.navigate(XCoreRoute.SeriesDetail.create(seriesId, seriesName))
                    },
                    onMovieCategoryClick = { categoryId, categoryName ->
                        navController.navigate(XCoreRoute.MovieCategoryList.create(categoryId, categoryName))
                    },
                    onSeriesCategoryClick = { categoryId, categoryName ->
                        navController.navigate(XCoreRoute.SeriesCategoryList.create(categoryId, categoryName))
                    },
                    onSearchClick = {
                        navController.navigate(XCoreRoute.Search.route)
                    },
                    onChannelListClick = { rowId, rowTitle ->
                        navController.navigate(XCoreRoute.ChannelList.create(rowId, rowTitle))
                    },
                )
            }

            // ── Player ────────────────────────────────────────────────────────
            composable(
                route = XCoreRoute.Player.route,
                arguments = listOf(
                    navArgument("streamId")   { type = NavType.IntType },
                    navArgument("streamName") { type = NavType.StringType },
                ),
            ) { backStack ->
                val streamId = backStack.arguments?.getInt("streamId") ?: 0
                // The route carries the name in URL-encoded form and it is decoded here; a missing
                // argument becomes an empty name. URLDecoder turns "+" into a space and "%26" into
                // "&". It throws IllegalArgumentException on a "%" that isn't followed by two hex
                // digits.
                val streamName = URLDecoder.decode(
                    backStack.arguments?.getString("streamName") ?: "", "UTF-8"
                )
                // onBack only pops this entry, returning to whichever screen pushed the player.
                PlayerScreen(
                    streamId = streamId,
                    streamName = streamName,
                    onBack = { navController.popBackStack() },
                )
            }

            // ── Movie detail ──────────────────────────────────────────────────
            composable(
                route = XCoreRoute.MovieDetail.route,
                arguments = listOf(
                    navArgument("streamId")   { type = NavType.IntType },
                    navArgument("streamName") { type = NavType.StringType },
                ),
            ) { backStack ->
                val streamId = backStack.arguments?.getInt("streamId") ?: 0
                // Same decoding rule as the Player route: a missing name becomes empty.
                val streamName = URLDecoder.decode(
                    backStack.arguments?.getString("streamName") ?: "", "UTF-8"
                )
                // onPlay passes the resume position on to MoviePlayer. onContinueWatching pushes a
                // further MovieDetail above this one, so back walks through the earlier details
                // one by one.
                com.pelmetix.xcore.ui.movies.MovieDetailScreen(
                    streamId       = streamId,
                    passedName     = streamName,
                    onBack         = { navController.popBackStack() },
                    onPlay         = { id, name, positionMs ->
                        navController.navigate(
                            XCoreRoute.MoviePlayer.create(id, name, positionMs)
                        )
                    },
                    onContinueWatching = { id, name ->
                        navController.navigate(XCoreRoute.MovieDetail.create(id, name))
                    },
                )
            }

            // ── Channel EPG detail ────────────────────────────────────────────
            composable(
                route = XCoreRoute.ChannelEpg.route,
                arguments = listOf(
                    navArgument("streamId")   { type = NavType.IntType },
                    navArgument("streamName") { type = NavType.StringType },
                ),
            ) { backStack ->
                val streamId = backStack.arguments?.getInt("streamId") ?: 0
                // Decoded the same way as for Player, so a name with spaces or "&" arrives intact.
                val streamName = URLDecoder.decode(
                    backStack.arguments?.getString("streamName") ?: "", "UTF-8"
                )
                // onBack pops to the caller, which is Main or ChannelList, the two places that
                // open this route.
                com.pelmetix.xcore.ui.channel.ChannelEpgScreen(
                    streamId = streamId,
                    streamName = streamName,
                    onBack = { navController.popBackStack() },
                    onPlay = { id, name ->
                        // Pop everything above Main so closing the player
                        // returns to the main shell, not to this EPG screen.
                        navController.navigate(XCoreRoute.Player.create(id, name)) {
                            // Not inclusive: everything above Main is popped, but Main stays. For
                            // example, Main → ChannelList → ChannelEpg, then play, leaves Main →
                            // Player, so back from the player lands on Main.
                            popUpTo(XCoreRoute.Main.route)
                        }
                    },
                )
            }

            // ── Series detail ─────────────────────────────────────────────────
            composable(
                route = XCoreRoute.SeriesDetail.route,
                arguments = listOf(
                    navArgument("seriesId")   { type = NavType.IntType },
                    navArgument("seriesName") { type = NavType.StringType },
                ),
            ) { backStack ->
                val seriesId = backStack.arguments?.getInt("seriesId") ?: 0
                // Decoded with the same empty-string fallback as the other name arguments.
                val seriesName = URLDecoder.decode(
                    backStack.arguments?.getString("seriesName") ?: "", "UTF-8"
                )
                // onPlayEpisode uses only the id, title, URL and position from the ten lambda
                // parameters. The episode URL becomes MoviePlayer's stream override, so the player
                // doesn't build its own URL from the id.
                com.pelmetix.xcore.ui.series.SeriesDetailScreen(
                    seriesId   = seriesId,
                    seriesName = seriesName,
                    onBack     = { navController.popBackStack() },
                    onPlayEpisode = { id, epTitle, epUrl, _, _, _, _, _, _, posMs ->
                        navController.navigate(
                            XCoreRoute.MoviePlayer.create(id, epTitle, posMs, epUrl)
                        )
                    },
                    onRelatedSeriesClick = { id, name ->
                        navController.navigate(XCoreRoute.SeriesDetail.create(id, name))
                    },
                )
            }

            // ── Movie player ──────────────────────────────────────────────────
            composable(
                route = XCoreRoute.MoviePlayer.route,
                arguments = listOf(
                    navArgument("streamId")         { type = NavType.IntType },
                    navArgument("streamName")       { type = NavType.StringType },
                    navArgument("initialPositionMs") {
                        // A route without a position resolves to 0L.
                        type         = NavType.LongType
                        defaultValue = 0L
                    },
                    // Series episode playback passes its own URL.
                    // Blank means no override.
                    navArgument("streamUrl") {
                        type         = NavType.StringType
                        // Combined with nullable, an absent URL and an explicitly null URL both
                        // reach the code below as "no override".
                        defaultValue = ""
                        nullable     = true
                    },
                ),
            ) { backStack ->
                val streamId          = backStack.arguments?.getInt("streamId") ?: 0
                val streamName        = URLDecoder.decode(
                    backStack.arguments?.getString("streamName") ?: "", "UTF-8"
                )
                // getLong returns the declared default of 0L when the route carried no position.
                val initialPositionMs = backStack.arguments?.getLong("initialPositionMs") ?: 0L
                // A null argument is turned into an empty string so blank and null are handled by
                // a single check.
                val streamUrlArg      = backStack.arguments?.getString("streamUrl") ?: ""
                val overrideUrl       = if (streamUrlArg.isBlank()) null
                                        else URLDecoder.decode(streamUrlArg, "UTF-8")
                com.pelmetix.xcore.ui.player.MoviePlayerScreen(
                    streamId          = streamId,
                    streamName        = streamName,
                    initialPositionMs = initialPositionMs,
                    streamUrlOverride = overrideUrl,
                    onBack            = { navController.popBackStack() },
                )
            }

            // ── Movie category list ───────────────────────────────────────────
            composable(
                route = XCoreRoute.MovieCategoryList.route,
                arguments = listOf(
                    navArgument("categoryId")   { type = NavType.StringType },
                    navArgument("categoryName") { type = NavType.StringType },
                ),
            ) { backStack ->
                val categoryId = URLDecoder.decode(
                    backStack.arguments?.getString("categoryId") ?: "", "UTF-8"
                )
                // The category id here is a String, unlike the Int stream ids, so it is decoded
                // like the name.
                val categoryName = URLDecoder.decode(
                    backStack.arguments?.getString("categoryName") ?: "", "UTF-8"
                )
                // Opening a movie pushes MovieDetail above this list, so back from the detail
                // returns here.
                com.pelmetix.xcore.ui.movies.CategoryListScreen(
                    categoryId   = categoryId,
                    categoryName = categoryName,
                    onMovieClick = { id, name ->
                        navController.navigate(XCoreRoute.MovieDetail.create(id, name))
                    },
                    onBack       = { navController.popBackStack() },
                )
            }

            // ── Series category list ──────────────────────────────────────────
            composable(
                route = XCoreRoute.SeriesCategoryList.route,
                arguments = listOf(
                    navArgument("categoryId")   { type = NavType.StringType },
                    navArgument("categoryName") { type = NavType.StringType },
                ),
            ) { backStack ->
                val categoryId = URLDecoder.decode(
                    backStack.arguments?.getString("categoryId") ?: "", "UTF-8"
                )
                // Decoded like the movie category name.
                val categoryName = URLDecoder.decode(
                    backStack.arguments?.getString("categoryName") ?: "", "UTF-8"
                )
                // Opening a series pushes SeriesDetail above this list, so back returns here.
                com.pelmetix.xcore.ui.series.SeriesCategoryListScreen(
                    categoryId    = categoryId,
                    categoryName  = categoryName,
                    onSeriesClick = { id, name ->
                        navController.navigate(XCoreRoute.SeriesDetail.create(id, name))
                    },
                    onBack        = { navController.popBackStack() },
                )
            }

            // ── Channel list ──────────────────────────────────────────────────
            composable(
                route = XCoreRoute.ChannelList.route,
                arguments = listOf(
                    navArgument("rowId")    { type = NavType.StringType },
                    navArgument("rowTitle") { type = NavType.StringType },
                ),
            ) { backStack ->
                val rowId = URLDecoder.decode(
                    backStack.arguments?.getString("rowId") ?: "", "UTF-8"
                )
                // Decoded with the same empty-string fallback as rowId.
                val rowTitle = URLDecoder.decode(
                    backStack.arguments?.getString("rowTitle") ?: "", "UTF-8"
                )
                // Both callbacks push on top of this list without popping, so back from the player
                // or EPG returns to it.
                ChannelListScreen(
                    rowId        = rowId,
                    rowTitle     = rowTitle,
                    onBack       = { navController.popBackStack() },
                    onChannelClick = { id, name ->
                        navController.navigate(XCoreRoute.Player.create(id, name))
                    },
                    onChannelEpgClick = { id, name ->
                        navController.navigate(XCoreRoute.ChannelEpg.create(id, name))
                    },
                )
            }

            // ── Search ────────────────────────────────────────────────────────
            composable(XCoreRoute.Search.route) {
                // Every result opens a new route on top of Search without popping, so back from
                // that route returns to the search screen.
                SearchScreen(
                    onBack              = { navController.popBackStack() },
                    onMovieTap          = { id, name ->
                        navController.navigate(XCoreRoute.MovieDetail.create(id, name))
                    },
                    onSeriesTap         = { id, name ->
                        navController.navigate(XCoreRoute.SeriesDetail.create(id, name))
                    },
                    onChannelPlay       = { id, name ->
                        navController.navigate(XCoreRoute.Player.create(id, name))
                    },
                )
            }
        }
        // In-app update dialog, hosted outside NavHost so it floats above
        // whatever route is current. Shown only once a route is current and
        // that route is not Login.
        val currentRoute = navController.currentBackStackEntryAsState().value?.destination?.route
        // The route is null until NavHost has put a destination on the back stack. Comparing with
        // the Login route string keeps the dialog and the permission request off the login screen
        // and off the moment before the first route appears.
        if (currentRoute != null && currentRoute != XCoreRoute.Login.route) {
            // Composed after NavHost inside the Box, so it draws over whichever route is current.
            // The view model it shares with the forced gate means this dialog and the forced
            // screen act on the same update state.
            UpdateDialogHost(updateViewModel)
            // Notification permission request, likewise kept off the Login screen.
            NotificationPermissionRequester()
        }
        }
        }
    }
}
