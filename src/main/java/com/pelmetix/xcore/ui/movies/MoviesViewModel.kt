/*
 * Holds the movies screen state in one StateFlow and keeps it in step with the movie, series,
 * watch-progress and TMDB repositories. On creation it starts collecting the repository's movie
 * data and the continue-watching flow, then asks the repository to refresh; the refresh call
 * writes state only when it fails, because fresh data reaches the screen through the movie data
 * collector. Each movie emission stores categories and movies and keeps or re-picks a featured
 * list of up to five non-adult titles with covers. Each data or progress change recomputes the top
 * three categories from the latest 30 watch entries. UI events force a refresh or remove a
 * progress entry, and ensurePlotForMovie fills per-movie hero maps on demand.
 */
package com.pelmetix.xcore.ui.movies

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.pelmetix.xcore.data.model.WatchProgress
import com.pelmetix.xcore.data.model.XtreamCategory
import com.pelmetix.xcore.data.model.XtreamMovie
import com.pelmetix.xcore.data.repository.MoviesRepository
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

/**
 * ==========================================
 * 🧠 MOVIES VIEW MODEL - LÓGICA E ESTADO
 * ==========================================
 * Gerencia estado e lógica da tela de filmes.
 * Separado do Repository (Single Source of Truth).
 */
class MoviesViewModel(
    private val moviesRepository: MoviesRepository,
    private val seriesRepository: SeriesRepository,
    private val watchProgressRepository: WatchProgressRepository,
    private val tmdbRepository: TmdbRepository
) : ViewModel() {

    // Estado UI
    private val _state = MutableStateFlow(MoviesState())
    /**
     * Read-only view for the UI; every write goes through _state.update so concurrent coroutines
     * do not lose each other's changes.
     */
    val state: StateFlow<MoviesState> = _state.asStateFlow()

    // ==========================================
    // 🚀 INITIALIZATION
    // ==========================================
    init {
        // Observa dados do Repositório (reativo)
        observeMoviesData()

        // Observa mudanças em Continue Watching
        observeContinueWatching()

        // Carga inicial
        triggerInitialLoad()
    }

    // ==========================================
    // 🎯 USER EVENTS
    // ==========================================
    fun onEvent(event: MoviesEvent) {
        when (event) {
            is MoviesEvent.Retry -> {
                // Força refresh ignorando cache
                triggerInitialLoad(forceRefresh = true)
            }

            is MoviesEvent.RemoveFromContinueWatching -> {
                // Only the stored progress is removed here; the list in state changes when
                // continueWatchingFlow emits again.
                removeFromContinueWatching(event.movieId)
            }
        }
    }

    private fun observeMoviesData() {
        viewModelScope.launch {
            moviesRepository.moviesData.collect { data ->
                _state.update { currentState ->
                    val featured =
                        if (data.movies.isNotEmpty()) {
                            // The featured list is kept while every current featured id still
                            // exists in the new movie list, so the hero row does not reshuffle on
                            // each emission; for example, featured ids 10, 20, 30, 40 and 50 all
                            // present means the same picks, while one missing id triggers a new
                            // random pick.
                            val currentIds = currentState.featuredMovies.map { it.streamId }.toSet()
                            if (
                                currentIds.isNotEmpty() &&
                                    data.movies.count { currentIds.contains(it.streamId) } == currentIds.size
                            ) {
                                currentState.featuredMovies
                            } else {
                                pickFeaturedMovies(data.categories, data.movies)
                            }
                        } else {
                            // An empty movie list keeps the previous featured picks instead of
                            // clearing them.
                            currentState.featuredMovies
                        }

                    // isLoading stays true only while both movies and categories are empty, and
                    // any successful emission clears a previous error message.
                    currentState.copy(
                        isLoading = data.movies.isEmpty() && data.categories.isEmpty(),
                        errorMessage = null,
                        categories = data.categories,
                        movies = data.movies,
                        loadedCategoryIds = data.loadedCategoryIds,
                        featuredMovies = featured
                    )
                }

                // Recommendations need the movie list to map progress to categories, so they are
                // recomputed only once movies exist.
                if (data.movies.isNotEmpty()) {
                    val allProgress = watchProgressRepository.getAllProgress()
                    recomputeTopCategories(allProgress)
                }
            }
        }
    }

    /**
     * The flow collector supplies the data; this coroutine only turns refresh failures into state,
     * and forceRefresh is true only for the Retry event.
     */
    private fun triggerInitialLoad(forceRefresh: Boolean = false) {
        viewModelScope.launch {
            try {
                moviesRepository.refreshIfNeeded(forceRefresh)
            } catch (e: SessionExpiredException) {
                // An expired session always shows its message, even when movies are already on
                // screen.
                _state.update { s ->
                    s.copy(
                        isLoading = false,
                        errorMessage = "Sessão expirada. Faça login novamente."
                    )
                }
            } catch (e: HttpException) {
                // The first matching catch wins, so these specific clauses must stay above the
                // generic Exception clause; for example, 503 gives the server-down text and 404
                // gives the generic server error with code 404.
                val msg =
                    when (e.code()) {
                        401, 403 -> "Sessão inválida."
                        in 500..599 -> "Servidor fora do ar. Tente em alguns minutos."
                        else -> "Erro do servidor (${e.code()})."
                    }
                // For HTTP, network and other errors, the message appears only when there are no
                // movies to show; with cached movies the error is hidden and only isLoading is
                // cleared.
                _state.update { s ->
                    s.copy(
                        isLoading = false,
                        errorMessage = if (_state.value.movies.isEmpty()) msg else null
                    )
                }
            } catch (e: IOException) {
                _state.update { s ->
                    s.copy(
                        isLoading = false,
                        errorMessage =
                            if (_state.value.movies.isEmpty()) {
                                "Sem conexão. Verifique sua internet."
                            } else {
                                null
                            }
                    )
                }
            } catch (e: Exception) {
                // Falls back to a fixed word when the exception carries no message.
                val msg = e.message ?: "desconhecido"
                _state.update { s ->
                    s.copy(
                        isLoading = false,
                        errorMessage =
                            if (_state.value.movies.isEmpty()) {
                                "Erro: $msg"
                            } else {
                                null
                            }
                    )
                }
            }
        }
    }

    /**
     * Observa progresso salvo e atualiza lista de "Continue Assistindo"
     */
    private fun observeContinueWatching() {
        viewModelScope.launch {
            // Continue Watching lists only movies, but the full list, including episodes, is
            // passed on so series viewing also shapes recommendations.
            watchProgressRepository.continueWatchingFlow.collect { progressList ->
                val filmesProgress = progressList.filter { !it.isEpisode }

                _state.update { currentState ->
                    currentState.copy(
                        continueWatching = filmesProgress
                    )
                }

                recomputeTopCategories(progressList)
            }
        }
    }

    /**
     * Cruza progresso (filme/série) com a base local para inferir categorias principais
     * das últimas 30 interações — personalização de "Recomendados para você".
     */
    private fun recomputeTopCategories(allProgress: List<WatchProgress>) {
        // Runs in its own coroutine and catches every exception, so a failure only logs a warning
        // and leaves the previous topWatchedCategoryIds unchanged.
        viewModelScope.launch {
            try {
                val movies = _state.value.movies
                // With no movies or no progress, the old top categories are kept rather than
                // cleared.
                if (movies.isEmpty() || allProgress.isEmpty()) return@launch

                // Maps built once so each progress entry resolves its category with a lookup
                // instead of a list scan.
                val movieCat = movies.associate { it.streamId to it.categoryId }
                // A series failure yields an empty map, so episode entries then contribute nothing
                // while movie entries still count.
                val seriesList = try {
                    seriesRepository.getSeries()
                } catch (e: Exception) {
                    emptyList()
                }
                val seriesCat = seriesList.associate { it.seriesId to it.categoryId }

                // Only the 30 most recently updated entries count, so recommendations follow
                // recent habits.
                val recent = allProgress.sortedByDescending { it.updatedAt }.take(30)
                val counts = mutableMapOf<String, Int>()

                for (progress in recent) {
                    // Episodes with a series id use the series category; anything else, including
                    // an episode without a series id, is looked up by movieId among movies.
                    val catId =
                        if (progress.isEpisode && progress.seriesId != null) {
                            seriesCat[progress.seriesId]
                        } else {
                            movieCat[progress.movieId]
                        }

                    // Entries whose category is unknown or blank are skipped.
                    if (!catId.isNullOrBlank()) {
                        counts[catId] = (counts[catId] ?: 0) + 1
                    }
                }

                // For example, 12 hits for category 7, 9 for 3, 5 for 12 and 2 for 4 gives ids 7,
                // 3 and 12. Ties keep the order of first appearance in the recent list, because
                // mutableMapOf keeps insertion order and the sort is stable.
                val topIds = counts.entries
                    .sortedByDescending { it.value }
                    .take(3)
                    .map { it.key }

                _state.update { it.copy(topWatchedCategoryIds = topIds) }
            } catch (e: Exception) {
                Log.w("MoviesViewModel", "Falha recomendacoes: ${e.message}")
            }
        }
    }

    private fun removeFromContinueWatching(movieId: Int) {
        viewModelScope.launch {
            watchProgressRepository.removeProgress(movieId)
            // observeContinueWatching cuida do resto
        }
    }

    // ==========================================
    // 🔧 HELPER METHODS
    // ==========================================

    /**
     * Escolhe 5 filmes aleatórios evitando categorias de adulto
     */
    private fun pickFeaturedMovies(categories: List<XtreamCategory>, movies: List<XtreamMovie>): List<XtreamMovie> {
        // Returns up to five movies; fewer are returned when too few non-adult movies have a
        // usable cover.
        if (movies.isEmpty()) return emptyList()

        // 2. Keywords de conteúdo premium/novo
        val premiumKeywords = listOf(
            "lançamento", "lancamento", "recente", "destaque", "novo",
            "2025", "2026"
        )

        // 3. Keywords de conteúdo adulto
        val adultKeywords = listOf("adulto", "+18", "xxx", "heteros", "erotic")

        // 4. Encontrar IDs de categorias adultas
        val adultCategoryIds = categories
            .filter { category ->
                adultKeywords.any { keyword ->
                    category.categoryName.contains(keyword, ignoreCase = true)
                }
            }
            .map { it.categoryId }
            .toSet()

        // 5. Encontrar categorias premium/novas (apenas não-adulto)
        val premiumCategoryIds = categories
            .filter {
                // Evita categorias adultas
                if (it.categoryId in adultCategoryIds) return@filter false

                // Verifica se tem keywords premium
                premiumKeywords.any { keyword ->
                    it.categoryName.contains(keyword, ignoreCase = true)
                }
            }
            .map { it.categoryId }
            .toSet()

        // 6. Filtrar filmes de categorias premium que tenham capa válida
        val premiumMoviesWithCover = movies.filter { movie ->
            movie.categoryId in premiumCategoryIds && hasValidMovieCover(movie)
        }

        // 7. Pegar 5 filmes premium ALEATÓRIOS
        val premiumPicks = premiumMoviesWithCover.shuffled().take(5)

        // 8. Se não tiver 5 premium, completar com outros filmes ALEATÓRIOS (que tenham capa)
        val featuredList = if (premiumPicks.size >= 5) {
            // Five premium picks need no filler.
            premiumPicks
        } else {
            // For example, two premium picks leave three slots for random fillers.
            val needed = 5 - premiumPicks.size
            val alreadyPicked = premiumPicks.map { it.streamId }.toSet()

            // Fillers skip adult categories, movies without a cover, and movies already picked, so
            // no title appears twice.
            val fillerPicks = movies
                .filter { movie ->
                    movie.categoryId !in adultCategoryIds && hasValidMovieCover(movie) && movie.streamId !in alreadyPicked
                }
                .shuffled() // Aleatório!
                .take(needed)

            premiumPicks + fillerPicks
        }

        return featuredList
    }

    /**
     * Verifica se o filme tem uma capa válida (não placeholder)
     */
    private fun hasValidMovieCover(movie: com.pelmetix.xcore.data.model.XtreamMovie): Boolean {
        // A movie counts as having a cover when either image field passes the URL check.
        val icon = movie.streamIcon
        val cover = movie.cover

        // Verifica se pelo menos um dos campos de imagem existe e parece válido
        return isValidImageUrl(icon) || isValidImageUrl(cover)
    }

    /**
     * Verifica se a URL da imagem é válida (não é vazia ou placeholder conhecido)
     */
    private fun isValidImageUrl(url: String?): Boolean {
        if (url.isNullOrBlank()) return false

        val lowerUrl = url.lowercase().trim()

        // URLs que são claramente inválidas
        val invalidPatterns = listOf(
            "placeholder",
            "no_image",
            "noimage",
            "default.jpg",
            "n/a"
        )

        // Any listed substring anywhere in the URL rejects it, even when the prefix is valid.
        if (invalidPatterns.any { lowerUrl.contains(it) }) return false

        // URL deve parecer uma URL válida
        return lowerUrl.startsWith("http")
    }

    /**
     * Stream ids already requested for hero data; it lives as long as the ViewModel.
     */
    private val heroDataRequested = mutableSetOf<Int>()

    /**
     * Busca backdrop e sinopse (TMDB) e o plot (Xtream) do filme focado, uma vez por filme.
     */
    fun ensurePlotForMovie(movie: com.pelmetix.xcore.data.model.XtreamMovie) {
        val id = movie.streamId
        // add returns false for an id already in the set, so each movie is fetched at most once;
        // the id stays in the set even when the fetch yields nothing.
        if (!heroDataRequested.add(id)) return
        viewModelScope.launch {
            val images = tmdbRepository.getMovieImages(id, movie.name)
            // A failed plot request is logged and treated as no plot, so the TMDB images can still
            // be stored.
            val plot = try {
                moviesRepository.getMovieInfo(id).info?.plot
            } catch (e: Exception) {
                Log.w("MoviesViewModel", "Falha plot: ${e.message}")
                null
            }
            // Each map gains an entry only when its value is non-null; otherwise the existing map
            // is kept, so earlier data for other movies is never dropped.
            _state.update { s ->
                s.copy(
                    heroBackdropsByMovieId = images?.backdropUrl?.let { s.heroBackdropsByMovieId + (id to it) } ?: s.heroBackdropsByMovieId,
                    heroOverviewsByMovieId = images?.overview?.let { s.heroOverviewsByMovieId + (id to it) } ?: s.heroOverviewsByMovieId,
                    heroPlotsByMovieId = plot?.let { s.heroPlotsByMovieId + (id to it) } ?: s.heroPlotsByMovieId,
                )
            }
        }
    }
}
