/*
 * Builds three refresh steps (channels, then series, then movies) and hands them to
 * runRefreshSteps, along with a callback that writes each reported progress state into the
 * caller's MutableState.
 */
package com.pelmetix.xcore.ui.main

import androidx.compose.runtime.MutableState
import com.pelmetix.xcore.data.repository.LiveTvRepository
import com.pelmetix.xcore.data.repository.MoviesRepository
import com.pelmetix.xcore.data.repository.SeriesRepository
import com.pelmetix.xcore.ui.refresh.RefreshStep
import com.pelmetix.xcore.ui.refresh.RefreshUiState
import com.pelmetix.xcore.ui.refresh.runRefreshSteps

/**
 * Force refresh of each section (channels, series, movies), reporting progress into [refreshState].
 */
internal suspend fun refreshLists(
    liveTvRepository: LiveTvRepository,
    seriesRepository: SeriesRepository,
    moviesRepository: MoviesRepository,
    refreshState: MutableState<RefreshUiState>
) {
    // Series and movies pass true to refreshIfNeeded to force a reload, while channels use a
    // dedicated forceRefresh call instead.
    val steps = listOf(
        RefreshStep("Atualizando canais...") { liveTvRepository.forceRefresh() },
        RefreshStep("Atualizando séries...") { seriesRepository.refreshIfNeeded(true) },
        RefreshStep("Atualizando filmes...") { moviesRepository.refreshIfNeeded(true) }
    )
    // Assigning refreshState.value lets any Compose reader of that state recompose on each
    // reported update.
    runRefreshSteps(steps) { refreshState.value = it }
}
