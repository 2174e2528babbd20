/*
 * Maps the selected MainTab to one screen composable. Every screen gets the shared bottom padding
 * and account callback, plus only the navigation callbacks it accepts. The when covers all five
 * enum values without an else branch, so adding a tab forces a new branch here. The caller owns
 * every callback, and this function keeps no state of its own.
 */
package com.pelmetix.xcore.ui.main

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import com.pelmetix.xcore.ui.football.FootballScreen
import com.pelmetix.xcore.ui.home.HomeScreen
import com.pelmetix.xcore.ui.movies.MoviesScreen
import com.pelmetix.xcore.ui.series.SeriesScreen
import com.pelmetix.xcore.ui.start.StartScreen

/**
 * Conteúdo de cada tab usando as telas já implementadas para mobile.
 */
@Composable
fun TabContent(
    tab: MainTab,
    onChannelClick: (Int, String) -> Unit,
    onMovieClick: (Int, String) -> Unit,
    onChannelEpgClick: (Int, String) -> Unit,
    onSeriesClick: (Int, String) -> Unit,
    onMovieCategoryClick: (String, String) -> Unit,
    onSeriesCategoryClick: (String, String) -> Unit,
    onSearchClick: () -> Unit,
    onAccountClick: () -> Unit,
    onNavigateToFootball: () -> Unit,
    onChannelListClick: (String, String) -> Unit,
    bottomPadding: Dp
) {
    when (tab) {
        MainTab.HOME -> {
            // The HOME tab shows StartScreen rather than HomeScreen, and its matches shortcut
            // reuses onNavigateToFootball.
            StartScreen(
                bottomPadding = bottomPadding,
                onMovieClick = onMovieClick,
                onSeriesClick = onSeriesClick,
                onChannelClick = onChannelClick,
                onSearchClick = onSearchClick,
                onAccountClick = onAccountClick,
                onMatchesClick = onNavigateToFootball,
                onChannelListClick = onChannelListClick
            )
        }
        MainTab.FOOTBALL -> {
            // FootballScreen routes its channel navigation through the same onChannelClick used by
            // the other tabs.
            FootballScreen(
                bottomPadding = bottomPadding,
                onNavigateToChannel = onChannelClick,
                onAccountClick = onAccountClick
            )
        }
        MainTab.LIVE -> {
            // The LIVE tab is served by HomeScreen, the only screen that receives
            // onChannelEpgClick.
            HomeScreen(
                bottomPadding = bottomPadding,
                onChannelClick = onChannelClick,
                onChannelEpgClick = onChannelEpgClick,
                onAccountClick = onAccountClick,
                onChannelListClick = onChannelListClick
            )
        }
        MainTab.MOVIES -> {
            // Movies and series each get their own category callback under the shared
            // onCategoryClick parameter name.
            MoviesScreen(
                bottomPadding = bottomPadding,
                onMovieClick = onMovieClick,
                onCategoryClick = onMovieCategoryClick,
                onAccountClick = onAccountClick
            )
        }
        MainTab.SERIES -> {
            SeriesScreen(
                bottomPadding = bottomPadding,
                onSeriesClick = onSeriesClick,
                onCategoryClick = onSeriesCategoryClick,
                onAccountClick = onAccountClick
            )
        }
    }
}
