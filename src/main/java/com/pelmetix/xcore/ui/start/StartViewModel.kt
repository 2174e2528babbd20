/*
 * Drives the start screen's state: a hero carousel built from up to ten movies in categories whose
 * names contain both "netflix" and "top", and a list of today's highlighted football matches. On
 * creation it starts a movie refresh, a collector on the movies flow that rebuilds heroItems and
 * topMovies on each non-empty emission, and a delayed match load. All results are merged into one
 * StartState flow through update copies. The first non-empty top list also schedules a delayed
 * TMDB lookup that fills missing artwork and republishes the hero; this happens once, and again
 * after each retry. UI events arrive through onEvent, which can retry both loads, drop a
 * continue-watching entry or record the focused card.
 */
package com.pelmetix.xcore.ui.start

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.pelmetix.xcore.data.model.XtreamMovie
import com.pelmetix.xcore.data.repository.EpgRepository
import com.pelmetix.xcore.data.repository.FavoritesRepository
import com.pelmetix.xcore.data.repository.FootballRepository
import com.pelmetix.xcore.data.repository.LiveTvRepository
import com.pelmetix.xcore.data.repository.MoviesRepository
import com.pelmetix.xcore.data.repository.SeriesRepository
import com.pelmetix.xcore.data.repository.TmdbRepository
import com.pelmetix.xcore.data.repository.WatchProgressRepository
import com.pelmetix.xcore.domain.MatchHighlightDetector
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Start ViewModel - Gerencia estado do hero (até 10 filmes) e dos jogos em destaque.
 */
class StartViewModel(
    private val moviesRepository: MoviesRepository,
    private val seriesRepository: SeriesRepository,
    private val liveTvRepository: LiveTvRepository,
    private val favoritesRepository: FavoritesRepository,
    private val watchProgressRepository: WatchProgressRepository,
    private val footballRepository: FootballRepository,
    private val tmdbRepository: TmdbRepository,
    private val epgRepository: EpgRepository
) : ViewModel() {

    /**
     * Single StartState for the screen; every writer goes through update with copy, so each
     * coroutine changes only the fields it names.
     */
    private val _state = MutableStateFlow(StartState())
    val state: StateFlow<StartState> = _state.asStateFlow()
    
    /**
     * Guards the TMDB enrichment so repeated moviesData emissions schedule it only once; retryAll
     * clears it so a forced refresh can enrich again.
     */
    private var heroEnrichScheduled = false

    /**
     * Both loads start as soon as the ViewModel is created, so the screen needs no load event.
     */
    init {
        observeTopMovies()
        loadHighlightMatches()
    }
    
    /**
     * Retorna true se o filme tem capa válida.
     */
    private fun hasValidMovieCover(movie: XtreamMovie): Boolean {
        // A movie counts as covered if either its icon or its cover URL passes isValidImageUrl.
        return isValidImageUrl(movie.streamIcon) || isValidImageUrl(movie.cover)
    }

    fun onEvent(event: StartEvent) {
        when (event) {
            is StartEvent.Retry -> retryAll()
            is StartEvent.RemoveFromContinueWatching -> {
                // No StartState field is touched here.
                viewModelScope.launch {
                    watchProgressRepository.removeProgress(event.movieId)
                }
            }
            is StartEvent.CardFocused -> handleCardFocused(event.item)
        }
    }

    private fun retryAll() {
        heroEnrichScheduled = false
        // Sets both loading flags before the work starts; isLoadingMore is cleared by the movies
        // collector on a non-empty emission or by the catch below.
        _state.update { it.copy(errorMessage = null, isLoadingMore = true, isMatchesLoading = true) }
        viewModelScope.launch {
            try {
                // New data reaches the screen only through the moviesData collector started in
                // observeTopMovies; this call does not touch heroItems.
                moviesRepository.refreshIfNeeded(forceRefresh = true)
            } catch (e: Exception) {
                // observeTopMovies processará quando houver dados; the flag set above is cleared.
                Log.w("StartViewModel", "Falha retry movies: ${e.message}")
                _state.update { it.copy(isLoadingMore = false) }
            }
        }
        // Match reloading runs independently of the movie refresh and waits its fixed delay again.
        loadHighlightMatches()
    }

    /**
     * Observa MoviesRepository e atualiza o hero com os 10 primeiros filmes das categorias Top Netflix.
     */
    private fun observeTopMovies() {
        // Refresh and collection run in separate coroutines, so collecting starts at once, even
        // while the refresh is still running or after it fails.
        viewModelScope.launch {
            try {
                moviesRepository.refreshIfNeeded()
            } catch (e: Exception) {
                Log.w("StartViewModel", "Falha refresh movies: ${e.message}")
                _state.update { it.copy(isLoadingMore = false) }
            }
        }
        viewModelScope.launch {
            moviesRepository.moviesData.collect { data ->
                if (data.movies.isNotEmpty() && data.categories.isNotEmpty()) {
                    // Categories are matched by name, so their ids are gathered into a set first
                    // for the movie filter.
                    val topCategoryIds = data.categories
                        .filter { cat -> isTopNetflixCategory(cat.categoryName) }
                        .map { it.categoryId }
                        .toSet()
                    // Keeps repository order: 25 movies in top categories give the first 10, while
                    // 4 give 4.
                    val top10 = data.movies
                        .filter { it.categoryId in topCategoryIds }
                        .take(10)
                    _state.update {
                        it.copy(
                            heroItems = computeHeroItems(top10),
                            topMovies = top10,
                            isLoadingMore = false
                        )
                    }
                    // Only the first non-empty list schedules a lookup; later emissions rebuild
                    // heroItems without scheduling another.
                    if (top10.isNotEmpty() && !heroEnrichScheduled) {
                        heroEnrichScheduled = true
                        // The lookup runs in its own coroutine after HERO_ENRICH_DELAY_MS, so the
                        // delay does not block the collector.
                        viewModelScope.launch {
                            delay(HERO_ENRICH_DELAY_MS)
                            // The callback can run several times, once per movie whose images are
                            // found, each time with the whole list.
                            enrichMoviesWithTmdb(top10) { enriched ->
                                _state.update {
                                    it.copy(
                                        heroItems = computeHeroItems(enriched),
                                        topMovies = enriched
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Computa hero items filtrando filmes sem capa válida.
     * Se houver menos de 3 com capa, usa a lista original.
     */
    private fun computeHeroItems(movies: List<XtreamMovie>): List<HeroItem> {
        val withCovers = movies.filter { hasValidMovieCover(it) }
        // With 10 movies of which 2 have covers, 2 < HERO_MIN_ITEMS, so all 10 are used; with 5
        // covered, only those 5 become hero items.
        val effective = when {
            withCovers.size >= HERO_MIN_ITEMS -> withCovers
            else -> movies
        }
        // take(10) caps the hero even if a longer list is passed in.
        return effective.take(10).map { HeroItem.Movie(it) }
    }

    /**
     * Carrega os jogos em destaque do dia, com os jogos do Brasil primeiro.
     */
    private fun loadHighlightMatches() {
        viewModelScope.launch {
            // Because of this fixed delay, isMatchesLoading stays true for at least 3 s.
            delay(HIGHLIGHT_MATCHES_DELAY_MS)
            try {
                // Any exception from loading or filtering ends in the catch, which only clears the
                // loading flag and keeps the earlier highlights.
                val allMatches = footballRepository.loadMatches()
                // Today is formatted as yyyy-MM-dd in the device's default time zone and compared
                // as plain text with each match's date.
                val today = SimpleDateFormat("yyyy-MM-dd", Locale("pt", "BR"))
                    .format(Calendar.getInstance().time)
                // sortedByDescending on a Boolean puts true first, so Brazilian matches lead; the
                // sort is stable, so each group keeps the repository's order.
                val highlights = allMatches
                    .filter { it.date == today && MatchHighlightDetector.isHomeHighlight(it) }
                    .sortedByDescending { MatchHighlightDetector.isBrazilianMatch(it) }
                _state.update { it.copy(homeHighlightMatches = highlights, isMatchesLoading = false) }
            } catch (e: Exception) {
                Log.w("StartViewModel", "Falha jogos destaque: ${e.message}")
                _state.update { it.copy(isMatchesLoading = false) }
            }
        }
    }

    companion object {
        private const val HERO_MIN_ITEMS = 3
        private const val HERO_ENRICH_DELAY_MS = 2000L
        private const val HIGHLIGHT_MATCHES_DELAY_MS = 3000L
        /**
         * Any URL that contains one of these, after lowercasing, is rejected.
         */
        private val BLOCKED_IMAGE_PARTS = listOf("placeholder", "no_image", "noimage", "default.jpg", "n/a")
        private fun isValidImageUrl(url: String?): Boolean {
            if (url.isNullOrBlank()) return false
            val u = url.lowercase().trim()
            // Relative paths such as /img.jpg fail here.
            if (!u.startsWith("http")) return false
            return BLOCKED_IMAGE_PARTS.none { u.contains(it) }
        }
    }

    private fun isTopNetflixCategory(categoryName: String): Boolean {
        val normalized = categoryName.lowercase()
        // Both substrings must appear anywhere in the name, ignoring case: "TOP 10 NETFLIX"
        // matches, while "Netflix" alone does not.
        return normalized.contains("netflix") && normalized.contains("top")
    }
    
    /**
     * Enriquece filmes do hero que não têm imagens válidas usando TMDB API.
     * Cada filme é buscado em uma coroutine própria.
     */
    private fun enrichMoviesWithTmdb(movies: List<XtreamMovie>, updateState: (List<XtreamMovie>) -> Unit) {
        if (movies.isEmpty()) return
        val moviesToEnrich = movies.filter { !hasValidMovieCover(it) }
        // When every movie already has a valid cover, nothing is launched and updateState is never
        // called.
        if (moviesToEnrich.isEmpty()) return
        // Keyed by streamId and shared by all lookups below, so each publish includes every
        // enrichment finished so far; with three movies missing art, up to three updates follow,
        // and the last holds all found images.
        val updatedMap = movies.associateBy { it.streamId }.toMutableMap()
        for (movie in moviesToEnrich) {
            // One coroutine per movie, so lookups run independently and can finish in any order.
            viewModelScope.launch {
                try {
                    val images = tmdbRepository.getMovieImages(streamId = movie.streamId, name = movie.name)
                    // A null result or any exception leaves the movie unchanged and publishes
                    // nothing.
                    if (images != null) {
                        val streamIconUrl = images.posterUrl ?: movie.streamIcon
                        // The cover prefers the backdrop, then the poster, then the old cover, so
                        // a result with only a poster sets both fields to it.
                        val coverUrl = images.backdropUrl ?: images.posterUrl ?: movie.cover
                        val enrichedMovie = movie.copy(streamIcon = streamIconUrl, cover = coverUrl)
                        updatedMap[movie.streamId] = enrichedMovie
                        // Rebuilds in the original order of movies, so enrichment never reorders
                        // the hero.
                        val updatedMovies = movies.map { updatedMap[it.streamId] ?: it }
                        updateState(updatedMovies)
                    }
                } catch (_: Exception) {
                }
            }
        }
    }

    /**
     * Only records the focused item; nothing is loaded in response.
     */
    private fun handleCardFocused(item: FocusedHeroItem) {
        _state.update { it.copy(focusedHeroItem = item) }
    }
}
