/*
 * Drives a unified search over live channels, movies and series, publishing one SearchState that
 * the UI reads while UI events arrive through onEvent. Each query change goes into the state at
 * once and into a separate query flow, which is debounced and de-duplicated before a search runs.
 * Starting a search cancels the previous job, so only one runs at a time. History lives in the
 * store: this class forwards add, remove and clear calls and copies whatever the store emits into
 * recentSearches.
 */
package com.pelmetix.xcore.ui.search

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.pelmetix.xcore.data.local.SearchHistoryStore
import com.pelmetix.xcore.data.repository.LiveTvRepository
import com.pelmetix.xcore.data.repository.MoviesRepository
import com.pelmetix.xcore.data.repository.SeriesRepository
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout

/**
 * ViewModel de busca unificada (canais, filmes e séries).
 */
@OptIn(FlowPreview::class)
class SearchViewModel(
    private val moviesRepository: MoviesRepository,
    private val seriesRepository: SeriesRepository,
    private val liveTvRepository: LiveTvRepository,
    private val searchHistoryStore: SearchHistoryStore,
) : ViewModel() {

    /**
     * Holds the running search so the next performSearch call can cancel it; only performSearch
     * reads or writes it.
     */
    private var searchJob: Job? = null

    private val _state = MutableStateFlow(SearchState())
    val state: StateFlow<SearchState> = _state.asStateFlow()

    /** Fluxo interno do debounce: cada mudança disparará busca após 300ms */
    private val queryFlow = MutableStateFlow("")

    /**
     * The three coroutines run independently once launched; the query collector first receives the
     * initial empty string, which after 300ms clears the result lists.
     */
    init {
        loadBaseData()
        observeHistory()
        observeQuery()
    }

    /** Entrada única para eventos de UI. */
    fun onEvent(event: SearchEvent) {
        when (event) {
            is SearchEvent.QueryChanged -> updateQuery(event.query)
            is SearchEvent.SuggestionClicked -> updateQuery(event.suggestion)
            is SearchEvent.HistoryItemClicked -> updateQuery(event.query)
            is SearchEvent.HistoryItemRemoved -> removeHistoryItem(event.query)
            is SearchEvent.HistoryCleared -> clearHistory()
            is SearchEvent.QuerySubmitted -> saveCurrentQueryToHistory()
        }
    }

    /**
     * The state copy changes immediately, while queryFlow triggers a search only after the
     * debounce.
     */
    private fun updateQuery(query: String) {
        _state.update { it.copy(query = query) }
        queryFlow.value = query
    }

    /** Pré-carrega dados base; em caso de falha apenas registra o erro e marca os dados como carregados. */
    private fun loadBaseData() {
        viewModelScope.launch {
            try {
                moviesRepository.getMovies()
                seriesRepository.getSeries()
                liveTvRepository.getStreams()
            } catch (e: Exception) {
                Log.w("SearchViewModel", "Falha carregar dados: ${e.message}")
            }
            // Runs after both success and a caught failure, so isReady does not mean the data
            // actually loaded.
            _state.update { it.copy(isReady = true) }
        }
    }

    private fun observeQuery() {
        viewModelScope.launch {
            // distinctUntilChanged comes after debounce, so typing "ab", pausing, then "abc" and
            // back to "ab" within 300ms emits "ab" again and is dropped, and no search repeats.
            queryFlow
                .debounce(300L)
                .distinctUntilChanged()
                .collect { performSearch(it) }
        }
    }

    /**
     * Cancela a busca anterior e filtra canais, filmes e séries pelo termo (no máximo 50 de cada),
     * com limite de 8s; filmes e séries sem imagem são descartados.
     */
    private fun performSearch(rawQuery: String) {
        searchJob?.cancel()
        searchJob = viewModelScope.launch {
            val q = rawQuery.trim()
            // After trimming, a term under two characters such as " a " clears all three lists
            // instead of searching, while " ab " becomes "ab" and is searched.
            if (q.length < 2) {
                _state.update {
                    it.copy(
                        isSearching = false,
                        channelResults = emptyList(),
                        movieResults = emptyList(),
                        seriesResults = emptyList()
                    )
                }
                return@launch
            }
            _state.update { it.copy(isSearching = true) }

            try {
                // The 8-second limit covers all three repository calls and the filtering together,
                // not each one separately.
                withTimeout(8000L) {
                    // Matching is a case-insensitive substring test on the trimmed term; for
                    // movies and series the blank-image filter runs before take(50), so up to 50
                    // items that have images are kept.
                    val tvFiltered =
                        liveTvRepository.getStreams().filter { it.name.contains(q, ignoreCase = true) }.take(50)
                    val moviesFiltered =
                        moviesRepository.getMovies().filter { it.name.contains(q, ignoreCase = true) }
                            .filter { !it.streamIcon.isNullOrBlank() }.take(50)
                    val seriesFiltered =
                        seriesRepository.getSeries().filter { it.name.contains(q, ignoreCase = true) }
                            .filter { !it.cover.isNullOrBlank() }.take(50)
                    _state.update {
                        it.copy(
                            isSearching = false,
                            channelResults = tvFiltered,
                            movieResults = moviesFiltered,
                            seriesResults = seriesFiltered
                        )
                    }
                }
            } catch (e: TimeoutCancellationException) {
                // TimeoutCancellationException is a subclass of CancellationException, so this
                // branch must stay before the next one or a timeout would be rethrown instead of
                // clearing the results.
                Log.w("SearchViewModel", "Timeout na busca: ${e.message}")
                _state.update {
                    it.copy(
                        isSearching = false,
                        channelResults = emptyList(),
                        movieResults = emptyList(),
                        seriesResults = emptyList()
                    )
                }
            } catch (e: CancellationException) {
                // A newer search cancelled this one and owns isSearching now, so it is left alone.
                throw e
            } catch (e: Exception) {
                // Other failures only reset isSearching; the lists from the previous search stay
                // in place.
                Log.w("SearchViewModel", "Falha busca: ${e.message}")
                _state.update { it.copy(isSearching = false) }
            }
        }
    }

    private fun observeHistory() {
        viewModelScope.launch {
            searchHistoryStore.observeHistory().collect { history ->
                _state.update { it.copy(recentSearches = history) }
            }
        }
    }

    /**
     * Public, and also reached through QuerySubmitted; it reads the typed query from state, not
     * the debounced one, and uses the same two-character minimum as the search.
     */
    fun saveCurrentQueryToHistory() {
        val q = _state.value.query.trim()
        if (q.length >= 2) {
            viewModelScope.launch { searchHistoryStore.addSearch(q) }
        }
    }

    /**
     * Removal and clearing go straight to the store; recentSearches changes only when
     * observeHistory receives the store's next emission.
     */
    private fun removeHistoryItem(query: String) {
        viewModelScope.launch { searchHistoryStore.removeSearch(query) }
    }

    private fun clearHistory() {
        viewModelScope.launch { searchHistoryStore.clearHistory() }
    }
}
