/*
 * Keeps one SeriesState flow for the series screen. In init it starts two collectors: one on the
 * repository's series data and one on the continue-watching progress flow. It also starts a load,
 * which Retry repeats with a forced refresh. Each series emission updates the catalogue fields and
 * keeps or re-picks up to five featured series. It then rebuilds the continue-watching list and
 * top categories from all stored progress. Both rebuilders return early while no series is loaded,
 * so progress seen earlier only takes effect on a later series emission.
 */
package com.pelmetix.xcore.ui.series

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.pelmetix.xcore.data.model.WatchProgress
import com.pelmetix.xcore.data.model.XtreamCategory
import com.pelmetix.xcore.data.model.XtreamSeries
import com.pelmetix.xcore.data.repository.SeriesRepository
import com.pelmetix.xcore.data.repository.SessionExpiredException
import com.pelmetix.xcore.data.repository.TmdbRepository
import com.pelmetix.xcore.data.repository.WatchProgressRepository
import java.io.IOException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import retrofit2.HttpException

class SeriesViewModel(
    private val seriesRepository: SeriesRepository,
    internal val watchProgressRepository: WatchProgressRepository,
    private val tmdbRepository: TmdbRepository
) : ViewModel() {

    /**
     * Every write goes through update on this flow. The public state is a read-only view of it.
     */
    private val _state = MutableStateFlow(SeriesState())
    val state: StateFlow<SeriesState> = _state.asStateFlow()

    init {
        observeSeriesData()
        observeContinueWatching()
        triggerInitialLoad()
    }

    fun onEvent(event: SeriesEvent) {
        when (event) {
            is SeriesEvent.Retry -> triggerInitialLoad(forceRefresh = true)
            is SeriesEvent.RemoveFromContinueWatching -> {
                removeFromContinueWatching(event.episodeId)
            }
        }
    }

    private fun observeSeriesData() {
        viewModelScope.launch {
            seriesRepository.seriesData.collect { data ->
                _state.update { current ->
                    val shouldPickFeatured = data.series.isNotEmpty()
                    var picked = current.featuredSeries

                    if (shouldPickFeatured) {
                        // Mantém os destaques atuais enquanto todos ainda existem nos dados
                        val currentIds = picked.map { it.seriesId }.toSet()
                        // The current selection is kept only if every picked id is still present.
                        // Example: picked ids {1,2,3} and new data containing only 1 and 2 gives a
                        // count of 2, not 3, so a new random pick is made. An empty selection
                        // always triggers a pick.
                        val modelStillHasSelection =
                            currentIds.isNotEmpty() && data.series.count { it.seriesId in currentIds } == currentIds.size

                        if (!modelStillHasSelection) {
                            picked = pickFeaturedSeries(data.categories, data.series)
                        }
                    }

                    current.copy(
                        categories = data.categories,
                        series = data.series,
                        loadedCategoryIds = data.loadedCategoryIds,
                        isLoading = data.series.isEmpty() && data.categories.isEmpty(),
                        errorMessage = null,
                        featuredSeries = picked
                    )
                }

                if (data.series.isNotEmpty()) {
                    // Progress is read again here because the progress collector skips its work
                    // while the series list is empty. Without this, continue-watching and top
                    // categories would stay empty until progress changed again.
                    val progress = watchProgressRepository.getAllProgress()
                    rebuildContinueWatching(progress)
                    recomputeTopCategories(progress)
                }
            }
        }
    }

    private fun triggerInitialLoad(forceRefresh: Boolean = false) {
        viewModelScope.launch {
            try {
                seriesRepository.refreshIfNeeded(forceRefresh)
            } catch (_: SessionExpiredException) {
                _state.update {
                    it.copy(isLoading = false, errorMessage = "Sessão expirada. Faça login novamente.")
                }
            } catch (error: HttpException) {
                // 401 and 403 map to an invalid session and 500–599 to server down. Anything else
                // shows the code, for example 404 gives "Erro do servidor (404).".
                val message = when (error.code()) {
                    401, 403 -> "Sessão inválida."
                    in 500..599 -> "Servidor fora do ar. Tente em alguns minutos."
                    else -> "Erro do servidor (${error.code()})."
                }
                _state.update {
                    // The error is shown only when no series are loaded. Otherwise the list
                    // already on screen stays and the error is cleared.
                    it.copy(isLoading = false, errorMessage = if (_state.value.series.isEmpty()) message else null)
                }
            } catch (_: IOException) {
                _state.update {
                    it.copy(
                        isLoading = false,
                        errorMessage = if (_state.value.series.isEmpty()) {
                            "Sem conexão. Verifique sua internet."
                        } else {
                            null
                        }
                    )
                }
            } catch (error: Exception) {
                _state.update {
                    it.copy(
                        isLoading = false,
                        errorMessage = if (_state.value.series.isEmpty()) {
                            "Erro: ${error.message ?: "desconhecido"}"
                        } else {
                            null
                        }
                    )
                }
            }
        }
    }

    // ─────────────────────────────────────────────────────────
    // Hero Data
    // ─────────────────────────────────────────────────────────

    fun ensureHeroDataForSeries(series: XtreamSeries) {
        // Intencionalmente vazio.
    }

    // ─────────────────────────────────────────────────────────
    // Continue Watching
    // ─────────────────────────────────────────────────────────

    private fun observeContinueWatching() {
        viewModelScope.launch {
            watchProgressRepository.continueWatchingFlow.collect { allProgress ->
                rebuildContinueWatching(allProgress)
                recomputeTopCategories(allProgress)
            }
        }
    }

    /**
     * Keeps only episode entries with a series id and groups them by series. Each series keeps its
     * most recent entry by updatedAt. Series missing from the loaded catalogue are dropped, and
     * the result is ordered newest first. Example: A1 at 10, A2 at 30 and B1 at 20 give A (with
     * A2) followed by B (with B1).
     */
    private fun rebuildContinueWatching(allProgress: List<WatchProgress>) {
        val currentSeries = _state.value.series
        if (currentSeries.isEmpty()) return

        val seriesMap = currentSeries.associateBy { it.seriesId }

        val items = allProgress
            .filter { it.isEpisode && it.seriesId != null }
            .groupBy { it.seriesId!! }
            .mapNotNull { (_, episodeList) ->
                val lastProgress = episodeList.maxByOrNull { it.updatedAt } ?: return@mapNotNull null
                val series = seriesMap[lastProgress.seriesId] ?: return@mapNotNull null

                ContinueWatchingSeriesItem(
                    series = series,
                    lastEpisodeProgress = lastProgress
                )
            }
            .sortedByDescending { it.lastEpisodeProgress.updatedAt }

        _state.update { it.copy(continueWatchingSeries = items) }
    }

    private fun recomputeTopCategories(allProgress: List<WatchProgress>) {
        val currentSeries = _state.value.series
        if (currentSeries.isEmpty()) return

        val seriesCategoryMap = currentSeries.associate { it.seriesId to it.categoryId }
        // Takes the 30 most recent episode entries and maps each to its series' category. Unknown
        // series and blank categories are dropped, and the top three categories by count are
        // returned. Each episode counts once, so one heavily watched series can dominate. Example:
        // counts 12 for "5", 10 for "7" and 8 for "2" give ["5","7","2"]. Ties keep the order of
        // first appearance among the recent entries.
        val topCategories = allProgress
            .filter { it.isEpisode && it.seriesId != null }
            .sortedByDescending { it.updatedAt }
            .take(30)
            .mapNotNull { seriesCategoryMap[it.seriesId] }
            .filter { it.isNotBlank() }
            .groupingBy { it }
            .eachCount()
            .entries
            .sortedByDescending { it.value }
            .take(3)
            .map { it.key }

        _state.update { it.copy(topWatchedCategoryIds = topCategories) }
    }

    private fun removeFromContinueWatching(episodeId: Int) {
        viewModelScope.launch {
            // Only the repository entry is removed here. The state changes when
            // continueWatchingFlow emits again.
            watchProgressRepository.removeProgress(episodeId)
        }
    }

    // ─────────────────────────────────────────────────────────
    // Featured Series para o Hero
    // ─────────────────────────────────────────────────────────

    private fun pickFeaturedSeries(
        categories: List<XtreamCategory>,
        series: List<XtreamSeries>
    ): List<XtreamSeries> {
        if (series.isEmpty()) return emptyList()

        // A category whose name contains any of these is excluded from both the preferred and
        // fallback pools. The exclusion wins over a matching target keyword.
        val adultKeywords = listOf("anime", "dorama", "adulto", "+18", "xxx", "crunchyroll")
        val targetKeywords = listOf("top 10", "netflix", "hbo", "prime", "disney")

        val adultCategoryIds = categories
            .filter { cat -> adultKeywords.any { cat.categoryName.contains(it, ignoreCase = true) } }
            .map { it.categoryId }.toSet()

        val likelyPremiumCategoryIds = categories
            .filter { cat ->
                !adultCategoryIds.contains(cat.categoryId) &&
                        targetKeywords.any { cat.categoryName.contains(it, ignoreCase = true) }
            }
            .map { it.categoryId }.toSet()

        // Preferred series come from target-keyword categories and must have a usable cover. Five
        // are drawn at random.
        val selectedTargetSeries = if (likelyPremiumCategoryIds.isNotEmpty()) {
            series.filter { it.categoryId in likelyPremiumCategoryIds && it.cover.isValidImageUrl() }
        } else emptyList()

        val randomizedTargetSeries = selectedTargetSeries.shuffled().take(5)

        if (randomizedTargetSeries.size >= 5) return randomizedTargetSeries

        // Short picks are topped up from any non-excluded series with a usable cover that is not
        // already chosen. Example: 2 preferred picks need 3 fallbacks. The result can still hold
        // fewer than five when the pools are small.
        val remaining = 5 - randomizedTargetSeries.size
        val alreadyPickedIds = randomizedTargetSeries.map { it.seriesId }.toSet()

        val fallbackPool = series.filter {
            it.categoryId !in adultCategoryIds && it.cover.isValidImageUrl() && it.seriesId !in alreadyPickedIds
        }
        val fallbackSeries = fallbackPool.shuffled().take(remaining)

        return randomizedTargetSeries + fallbackSeries
    }

    /**
     * Null or blank values are rejected. The value is lowercased and trimmed and must start with
     * "http", which also admits "https". Values containing any listed marker are rejected.
     */
    private fun String?.isValidImageUrl(): Boolean {
        if (this.isNullOrBlank()) return false
        val normalized = this.lowercase().trim()
        if (!normalized.startsWith("http")) return false
        val invalidMarkers = listOf("placeholder", "no_image", "noimage", "default.jpg", "n/a")
        return invalidMarkers.none { normalized.contains(it) }
    }
}
