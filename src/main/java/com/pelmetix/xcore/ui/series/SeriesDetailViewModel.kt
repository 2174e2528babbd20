/*
 * Drives a series detail screen. loadSeries resets the screen state and fetches series info from
 * SeriesRepository. On success it starts three independent coroutines: one observes watch
 * progress, one picks related series and one adds TMDB images. Every result is merged into one
 * MutableStateFlow, exposed read-only as state. onEvent handles season changes, retries with the
 * stored id and name, and clearing the last watched episode. Failures of the main fetch become
 * user messages, while failures of the secondary tasks are only logged.
 */
package com.pelmetix.xcore.ui.series

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.pelmetix.xcore.data.repository.SeriesRepository
import com.pelmetix.xcore.data.repository.SessionExpiredException
import com.pelmetix.xcore.data.repository.TmdbRepository
import com.pelmetix.xcore.data.repository.WatchProgressRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class SeriesDetailViewModel(
    private val seriesRepository:      SeriesRepository,
    private val watchProgressRepository: WatchProgressRepository,
    private val tmdbRepository:        TmdbRepository

) : ViewModel() {

    /**
     * All writes go through update, which applies each change atomically, so the coroutines
     * launched below can write different fields concurrently without overwriting each other's
     * results.
     */
    private val _state = MutableStateFlow(SeriesDetailState())
    val state: StateFlow<SeriesDetailState> = _state.asStateFlow()

    fun loadSeries(seriesId: Int, seriesName: String) {
        // Clears the error and the TMDB images so a reload does not show images from a previous
        // series, and stores the id and name that Retry reuses.
        _state.update {
            it.copy(
                isLoading   = true,
                errorMessage = null,
                seriesId    = seriesId,
                seriesName  = seriesName,
                tmdbPosterUrl   = null,
                tmdbBackdropUrl = null
            )
        }

        viewModelScope.launch {
            // ── Chamada crítica: Xtream ──────────────────────────────
            try {
                val result = seriesRepository.getSeriesInfo(seriesId)

                // Opens on the lowest season number, e.g. keys {3, 1, 2} give 1; an empty map
                // gives null.
                val temporadaInicial = result.episodesBySeason.keys.minOrNull()

                _state.update {
                    it.copy(
                        isLoading        = false,
                        info             = result.info,
                        episodesBySeason = result.episodesBySeason,
                        selectedSeason   = temporadaInicial
                    )
                }

                // These run only after a successful info fetch; each launches its own coroutine,
                // so none of them delays this one.
                observeProgressForThisSeries(seriesId)
                loadRelatedSeries(seriesId)
                enrichWithTmdb(seriesId, seriesName)

            } catch (e: SessionExpiredException) {
                // Catch clauses are tried in order, so the specific types must stay ahead of the
                // generic Exception, or their messages would never appear.
                _state.update {
                    it.copy(isLoading = false, errorMessage = "Sessão expirada. Faça login novamente.")
                }
            } catch (e: retrofit2.HttpException) {
                _state.update {
                    // Shows the HTTP status, e.g. a 404 response gives "Erro do servidor (404).".
                    it.copy(isLoading = false, errorMessage = "Erro do servidor (${e.code()}).")
                }
            } catch (e: java.io.IOException) {
                _state.update {
                    it.copy(isLoading = false, errorMessage = "Sem conexão. Verifique sua internet.")
                }
            } catch (e: Exception) {
                _state.update {
                    it.copy(isLoading = false, errorMessage = "Erro: ${e.message ?: "desconhecido"}")
                }
            }
        }
    }

    fun onEvent(event: SeriesDetailEvent) {
        when (event) {
            is SeriesDetailEvent.SeasonSelected   ->
                _state.update { it.copy(selectedSeason = event.seasonNumber) }
            is SeriesDetailEvent.Retry            -> {
                val id   = _state.value.seriesId
                val name = _state.value.seriesName
                // Retry does nothing unless a positive seriesId has been stored by an earlier
                // loadSeries call.
                if (id > 0) loadSeries(id, name)
            }
            is SeriesDetailEvent.ResetLastWatched -> {
                // Returns without action when no episode of this series has progress.
                val episode = _state.value.lastWatchedEpisode ?: return
                viewModelScope.launch {
                    // The removal should reach continueWatchingFlow, whose collector then
                    // recomputes lastWatchedEpisode.
                    watchProgressRepository.removeProgress(episode.movieId)
                }
            }
        }
    }

    suspend fun getEpisodeStreamUrl(episodeId: Int, containerExtension: String?): String =
        seriesRepository.buildEpisodeStreamUrl(episodeId, containerExtension)

    // ── Privados ──────────────────────────────────────────────────────────

    private fun enrichWithTmdb(seriesId: Int, seriesName: String) {
        viewModelScope.launch {
            // Aguarda 2s antes de consultar o TMDB
            kotlinx.coroutines.delay(2000)

            // Any failure is only logged, and a null result leaves the existing TMDB fields
            // unchanged.
            try {
                val images = tmdbRepository.getSeriesImages(
                    seriesId = seriesId,
                    name     = seriesName
                )

                if (images != null) {
                    _state.update {
                        it.copy(
                            tmdbPosterUrl   = images.posterUrl,
                            tmdbBackdropUrl = images.backdropUrl,
                            tmdbOverview    = images.overview
                        )
                    }
                }
            } catch (e: Exception) {
                Log.w("SeriesDetailVM", "Falha TMDB: ${e.message}")
            }
        }
    }

    private fun observeProgressForThisSeries(seriesId: Int) {
        viewModelScope.launch {
            // collect does not end by itself, so this observer keeps updating until viewModelScope
            // is cancelled.
            watchProgressRepository.continueWatchingFlow.collect { allProgress ->
                val episodios = allProgress
                    .filter { it.isEpisode && it.seriesId == seriesId }
                    .associateBy { it.movieId }

                // Último episódio assistido = o com maior updatedAt
                val lastWatched = allProgress
                    .filter  { it.isEpisode && it.seriesId == seriesId }
                    .maxByOrNull { it.updatedAt }

                // Progress is keyed by movieId. The last watched episode is the one with the
                // highest updatedAt, e.g. 100 vs 250 picks 250, or null when none match.
                _state.update {
                    it.copy(
                        episodeProgress    = episodios,
                        lastWatchedEpisode = lastWatched
                    )
                }
            }
        }
    }

    private fun loadRelatedSeries(currentSeriesId: Int) {
        viewModelScope.launch {
            try {
                val allSeries = seriesRepository.getSeries()

                // If the current series is not in the full list, relatedSeries keeps its previous
                // value.
                val currentSeries = allSeries.find { it.seriesId == currentSeriesId } ?: return@launch
                val categoryId    = currentSeries.categoryId
                // A rating that is not numeric becomes null, which turns off the closeness filter.
                val rating        = currentSeries.rating?.toFloatOrNull()

                // Mesmo gênero (categoryId) + rating próximo
                val candidatos = allSeries
                    .filter { it.seriesId != currentSeriesId }
                    .filter { it.categoryId == categoryId }
                    .filter { !it.cover.isNullOrBlank() }
                    .let { lista ->
                        // Se tiver rating, prefere séries com rating a no máximo 1.5 — desde que sejam ao menos 5
                        if (rating != null) {
                            val proximos = lista.filter { s ->
                                val r = s.rating?.toFloatOrNull()
                                // With a rating of 7.0, a series rated 8.4 qualifies and one rated
                                // 8.6 does not.
                                r != null && Math.abs(r - rating) <= 1.5f
                            }
                            // With fewer than five close matches, the whole same-category list is
                            // used.
                            if (proximos.size >= 5) proximos else lista
                        } else {
                            lista
                        }
                    }
                    .shuffled()
                    .take(20)

                // Shuffling before take(20) gives a different selection on each load.
                _state.update { it.copy(relatedSeries = candidatos) }

            } catch (e: Exception) {
                Log.w("SeriesDetailVM", "Falha relacionadas: ${e.message}")
            }
        }
    }
}
