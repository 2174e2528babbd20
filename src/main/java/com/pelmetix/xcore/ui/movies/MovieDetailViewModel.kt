/*
 * Holds the movie detail state in one StateFlow, which loadMovie fills. loadMovie first resets the
 * per-movie fields, then fetches the movie info and saved progress. After that it starts two
 * independent coroutines: one picks up to 20 related movies from the same category, and the other
 * adds TMDB poster and backdrop URLs after a delay. Each step writes only its own fields through
 * update, so the results can arrive in any order without overwriting each other. resetProgress
 * relies on the streamId stored by an earlier loadMovie call.
 */
package com.pelmetix.xcore.ui.movies

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.pelmetix.xcore.data.model.XtreamVodInfo
import com.pelmetix.xcore.data.repository.MoviesRepository
import com.pelmetix.xcore.data.repository.TmdbRepository
import com.pelmetix.xcore.data.repository.WatchProgressRepository
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class MovieDetailViewModel(
    private val moviesRepository: MoviesRepository,
    private val watchProgressRepository: WatchProgressRepository,
    private val tmdbRepository: TmdbRepository,
) : ViewModel() {

    private val _state = MutableStateFlow(MovieDetailState())
    val state: StateFlow<MovieDetailState> = _state.asStateFlow()

    fun loadMovie(streamId: Int, streamName: String) {
        viewModelScope.launch {
            // Clears the previous movie's related list and TMDB images so they are not shown while
            // the new movie loads.
            _state.update { it.copy(streamId = streamId, streamName = streamName, isLoading = true, errorMessage = null, relatedMovies = emptyList(), tmdbPosterUrl = null, tmdbBackdropUrl = null) }
            try {
                val info     = moviesRepository.getMovieInfo(streamId)
                // A failure in either fetch ends loading with an error message and skips both the
                // related movies and TMDB.
                val progress = watchProgressRepository.getProgress(streamId)
                _state.update { it.copy(isLoading = false, errorMessage = null, info = info, existingProgress = progress) }
                // Both helpers launch their own coroutines and return at once, so their failures
                // never reach the catch below.
                loadRelatedMovies(streamId, info)
                enrichWithTmdb(streamId, streamName) // não bloqueante
            } catch (e: Exception) {
                _state.update { it.copy(isLoading = false, errorMessage = e.message ?: "Erro desconhecido") }
            }
        }
    }

    /** Busca pôster/backdrop do TMDB em background. */
    private fun enrichWithTmdb(streamId: Int, streamName: String) {
        viewModelScope.launch {
            try {
                delay(2000) // 2 s delay
                // A null result leaves the image URLs as loadMovie reset them.
                val images = tmdbRepository.getMovieImages(streamId, streamName) ?: return@launch
                _state.update { it.copy(tmdbPosterUrl = images.posterUrl, tmdbBackdropUrl = images.backdropUrl) }
            } catch (e: Exception) {
                Log.w("MovieDetailViewModel", "Falha TMDB: ${e.message}")
            }
        }
    }

    private fun loadRelatedMovies(currentStreamId: Int, info: XtreamVodInfo) {
        viewModelScope.launch {
            try {
                val allMovies  = moviesRepository.getMovies()
                // The category comes from the full movie list, not from info; a stream missing
                // from the list or with a blank category gives no related movies.
                val categoryId = allMovies.firstOrNull { it.streamId == currentStreamId }?.categoryId
                if (categoryId.isNullOrBlank()) return@launch

                val movieRating = info.info?.rating?.toFloatOrNull()
                val sameCategory = allMovies.filter {
                    it.categoryId == categoryId && it.streamId != currentStreamId
                }
                if (sameCategory.isEmpty()) return@launch

                // Try to find movies with similar rating (±1.5 points)
                val filtered = if (movieRating != null && movieRating > 0f) {
                    // Example: a rating of 7.0 keeps movies rated 5.5 to 8.5, and movies with a
                    // missing or unparsable rating count as 0 and drop out.
                    sameCategory.filter { movie ->
                        val r = movie.rating?.toFloatOrNull() ?: 0f
                        r in (movieRating - 1.5f)..(movieRating + 1.5f)
                    }
                } else null

                // Fewer than three close matches, or no usable rating for this movie, falls back
                // to the whole category.
                val pool = if (filtered != null && filtered.size >= 3) filtered else sameCategory
                // Shuffling makes the picks vary between loads, and at most 20 are kept.
                val related = pool.shuffled().take(20)
                _state.update { it.copy(relatedMovies = related) }
            } catch (e: Exception) {
                Log.w("MovieDetailViewModel", "Falha ao carregar relacionados: ${e.message}")
            }
        }
    }

    fun resetProgress() {
        val movieId = _state.value.streamId
        // A non-positive id skips removal entirely.
        if (movieId <= 0) return
        viewModelScope.launch {
            watchProgressRepository.removeProgress(movieId)
            // The field is cleared only after removal returns, and an exception from
            // removeProgress is not caught here.
            _state.update { it.copy(existingProgress = null) }
        }
    }
}
