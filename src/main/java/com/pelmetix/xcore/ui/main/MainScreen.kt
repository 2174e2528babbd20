/*
 * Chooses between the TV and mobile home layouts during composition and forwards every navigation
 * callback unchanged to the chosen layout. The screen holds no state of its own. Besides the
 * callbacks, its only input is the LocalIsTv composition local, so the value provided above this
 * composable decides the layout. Each callback defaults to a no-op, so callers can wire only the
 * events they need.
 */
package com.pelmetix.xcore.ui.main

import androidx.compose.runtime.Composable
import com.pelmetix.xcore.ui.theme.LocalIsTv

/**
 * Tela principal do app (Home).
 * Usa o layout de TV quando LocalIsTv é verdadeiro; caso contrário, o layout mobile.
 */
@Composable
fun MainScreen(
    onLogout: () -> Unit = {},
    onChannelClick: (channelIndex: Int, categoryName: String) -> Unit = { _, _ -> },
    onMovieClick: (movieIndex: Int, categoryName: String) -> Unit = { _, _ -> },
    onChannelEpgClick: (channelIndex: Int, categoryName: String) -> Unit = { _, _ -> },
    onSeriesClick: (seriesIndex: Int, categoryName: String) -> Unit = { _, _ -> },
    onMovieCategoryClick: (encodedCategoryName: String, encodedViewAll: String) -> Unit = { _, _ -> },
    onSeriesCategoryClick: (encodedCategoryName: String, encodedViewAll: String) -> Unit = { _, _ -> },
    onSearchClick: () -> Unit = {},
    onChannelListClick: (encodedCategoryName: String, encodedViewAll: String) -> Unit = { _, _ -> },
) {
    // Reading the local subscribes this composable to it, so a change in the provided value
    // recomposes it and swaps the layout.
    val isTv = LocalIsTv.current
    if (isTv) {
        MainScreenTv(
            onLogout = onLogout,
            onChannelClick = onChannelClick,
            onMovieClick = onMovieClick,
            onChannelEpgClick = onChannelEpgClick,
            onSeriesClick = onSeriesClick,
            onMovieCategoryClick = onMovieCategoryClick,
            onSeriesCategoryClick = onSeriesCategoryClick,
            onSearchClick = onSearchClick,
            onChannelListClick = onChannelListClick,
        )
    } else {
        // Takes the same nine callbacks as the TV branch, so a callback added to MainScreen must
        // be passed to both branches.
        MainScreenMobile(
            onLogout = onLogout,
            onChannelClick = onChannelClick,
            onMovieClick = onMovieClick,
            onChannelEpgClick = onChannelEpgClick,
            onSeriesClick = onSeriesClick,
            onMovieCategoryClick = onMovieCategoryClick,
            onSeriesCategoryClick = onSeriesCategoryClick,
            onSearchClick = onSearchClick,
            onChannelListClick = onChannelListClick,
        )
    }
}
