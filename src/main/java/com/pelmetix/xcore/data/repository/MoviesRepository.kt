/*
 * Holds the movie catalog in a StateFlow, filled first from the on-disk playlist cache and then,
 * when a refresh is due, from the Xtream API one category at a time. refreshIfNeeded runs
 * refreshes one at a time behind a mutex. It waits on the catalog coordinator for channels before
 * any network call, and it marks movies ready both on its early return and after a fetch attempt.
 * fetchAndCacheProgressive publishes the categories first, then a growing movie list after each
 * category, and finally writes the result to the cache in a background scope. The read methods
 * trigger a refresh only when forced or when the data they return is empty.
 */
package com.pelmetix.xcore.data.repository

import android.util.Log
import com.pelmetix.xcore.data.api.XtreamApi
import com.pelmetix.xcore.data.local.PlaylistCache
import com.pelmetix.xcore.data.local.SavedCredentials
import com.pelmetix.xcore.data.local.TokenStore
import com.pelmetix.xcore.data.model.XtreamCategory
import com.pelmetix.xcore.data.model.XtreamMovie
import com.pelmetix.xcore.data.model.XtreamVodInfo
import com.pelmetix.xcore.util.UrlBuilder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class MoviesRepository(
    private val xtreamApi: XtreamApi,
    private val tokenStore: TokenStore,
    private val playlistCache: PlaylistCache,
    private val catalogCoordinator: CatalogLoadCoordinator,
) {
    companion object {
        /**
         * Pause after the categories-only state is published and before the first per-category
         * request.
         */
        private const val CATEGORIES_PAINT_DELAY_MS = 500L
        private const val BETWEEN_CATEGORIES_DELAY_MS = 120L
    }

    private val _moviesData = MutableStateFlow(MoviesData())
    val moviesData: StateFlow<MoviesData> = _moviesData.asStateFlow()

    /**
     * Stays false until a fetch succeeds, so the first refresh on each instance goes to the
     * network even when the cached data is not expired.
     */
    private var loadedThisSession = false
    private val refreshMutex = Mutex()
    /**
     * SupervisorJob keeps one failed cache write from cancelling other jobs launched in this
     * scope.
     */
    private val refreshScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    suspend fun refreshIfNeeded(forceRefresh: Boolean = false) {
        refreshMutex.withLock {
            // 1) Tenta cache (não consome rede)
            if (_moviesData.value.movies.isEmpty()) {
                playlistCache.readMovies()?.let { cached ->
                    _moviesData.value = MoviesData(
                        categories = cached.categories,
                        movies = cached.items,
                        loadedCategoryIds = cached.categories.map { it.categoryId }.toSet(),
                        fetchedAt = cached.fetchedAt,
                        isStale = cached.isExpired(),
                        isLoadingMore = false,
                    )
                }
            }

            // 2) Carrega da API depois de aguardar os canais
            val hasLiveData = _moviesData.value.movies.isNotEmpty()
            // Example: a fresh cache gives movies with isStale false, but loadedThisSession is
            // still false, so needsRefresh is true and the API is called anyway.
            val needsRefresh = forceRefresh ||
                !hasLiveData ||
                _moviesData.value.isStale ||
                !loadedThisSession

            if (!needsRefresh) {
                catalogCoordinator.markMoviesReady()
                return
            }

            catalogCoordinator.awaitChannels()

            try {
                fetchAndCacheProgressive()
                loadedThisSession = true
            } catch (e: Exception) {
                // The error reaches the caller only when there is nothing to show. Otherwise the
                // cached or partially loaded movies stay in place and the failure is only logged.
                if (_moviesData.value.movies.isEmpty()) throw e
                Log.w("MoviesRepository", "Refresh falhou: ${e.message}")
            } finally {
                catalogCoordinator.markMoviesReady()
            }
        }
    }

    suspend fun getCategories(forceRefresh: Boolean = false): List<XtreamCategory> {
        // Without force, a refresh runs only when no categories are held yet.
        if (forceRefresh) refreshIfNeeded(forceRefresh = true)
        else if (_moviesData.value.categories.isEmpty()) refreshIfNeeded(false)
        return _moviesData.value.categories
    }

    suspend fun getMovies(
        categoryId: String? = null,
        forceRefresh: Boolean = false,
    ): List<XtreamMovie> {
        if (forceRefresh) refreshIfNeeded(forceRefresh = true)
        else if (_moviesData.value.movies.isEmpty()) refreshIfNeeded(false)

        val all = _moviesData.value.movies
        return if (categoryId == null) {
            // The same streamId can sit under several categories, so the unfiltered list keeps
            // only the first occurrence of each.
            all.distinctBy { it.streamId }
        } else {
            all.filter { it.categoryId == categoryId }
        }
    }

    suspend fun getMovieInfo(streamId: Int): XtreamVodInfo =
        getCredentialsAndUrl().let { (creds, baseUrl) ->
            xtreamApi.getVodInfo(baseUrl, creds.username, creds.password, streamId)
        }

    suspend fun buildStreamUrl(streamId: Int, extension: String = "mp4"): String? {
        // Missing credentials give null here, while getMovieInfo throws SessionExpiredException
        // instead.
        val creds = tokenStore.getCredentials() ?: return null
        return UrlBuilder.buildMovieStreamUrl(
            creds.dns, creds.username, creds.password, streamId, extension,
        )
    }

    private suspend fun fetchAndCacheProgressive() {
        val (creds, baseUrl) = getCredentialsAndUrl()
        val username = creds.username
        val password = creds.password

        val categories = xtreamApi.getVodCategories(baseUrl, username, password)
        // Movies are cleared so collectors see only categories while loading. isStale stays true
        // only if it was already stale and no movies were held.
        _moviesData.value = _moviesData.value.copy(
            categories = categories,
            movies = emptyList(),
            loadedCategoryIds = emptySet(),
            isStale = _moviesData.value.isStale && _moviesData.value.movies.isEmpty(),
            isLoadingMore = true,
        )
        delay(CATEGORIES_PAINT_DELAY_MS)

        val progressive = mutableListOf<XtreamMovie>()
        val seen = mutableSetOf<String>()
        val loadedCategoryIds = mutableSetOf<String>()
        var lastError: Exception? = null

        categories.forEach { category ->
            val movies = try {
                xtreamApi.getVodStreams(baseUrl, username, password, category.categoryId)
            } catch (e: Exception) {
                Log.w("MoviesRepository", "Falha na categoria ${category.categoryId}: ${e.message}")
                lastError = e
                emptyList()
            }

            movies.forEach { movie ->
                val key = "${movie.streamId}@${category.categoryId}"
                if (seen.add(key)) progressive.add(movie)
            }

            loadedCategoryIds.add(category.categoryId)
            // toList and toSet publish snapshots, so later additions to the working collections do
            // not change an already emitted state.
            _moviesData.value = _moviesData.value.copy(
                categories = categories,
                movies = progressive.toList(),
                loadedCategoryIds = loadedCategoryIds.toSet(),
                isStale = false,
                isLoadingMore = true,
            )
            delay(BETWEEN_CATEGORIES_DELAY_MS)
        }
        // Nothing loaded and a category failed: rethrown, so an empty list never replaces the
        // cached movies on disk.
        if (progressive.isEmpty()) lastError?.let { throw it }

        val now = System.currentTimeMillis()
        // The final state clears isLoadingMore and stamps fetchedAt. A category that failed is
        // still counted in loadedCategoryIds.
        _moviesData.value = MoviesData(
            categories = categories,
            movies = progressive,
            loadedCategoryIds = loadedCategoryIds,
            fetchedAt = now,
            isStale = false,
            isLoadingMore = false,
        )

        // The write runs outside the mutex and is not awaited, so refreshIfNeeded returns before
        // the disk write ends. A write failure is only logged.
        refreshScope.launch {
            try {
                playlistCache.writeMovies(categories, progressive)
            } catch (e: Exception) {
                Log.w("MoviesRepository", "Falha salvar cache: ${e.message}")
            }
        }
    }

    private suspend fun getCredentialsAndUrl(): Pair<SavedCredentials, String> {
        // Both missing credentials and a DNS that cannot be turned into a player API URL surface
        // as SessionExpiredException.
        val creds = tokenStore.getCredentials()
            ?: throw SessionExpiredException("Sessão expirada. Faça login novamente.")
        val baseUrl = UrlBuilder.buildPlayerApiUrl(creds.dns)
            ?: throw SessionExpiredException("DNS salvo é inválido.")
        return creds to baseUrl
    }
}
