package com.pelmetix.xcore.data.repository

import com.pelmetix.xcore.data.api.XtreamApi
import com.pelmetix.xcore.data.local.PlaylistCache
import com.pelmetix.xcore.data.local.SavedCredentials
import com.pelmetix.xcore.data.local.TokenStore
import com.pelmetix.xcore.data.model.XtreamCategory
import com.pelmetix.xcore.data.model.XtreamEpisode
import com.pelmetix.xcore.data.model.XtreamSeries
import com.pelmetix.xcore.util.UrlBuilder
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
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
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject

/**
 * Repositório de Series e Episodios, com **carregamento por categoria** (carga progressiva:
 * chip+linhas pintam a cada lote):
 *
 *  - Cache-first pinta na hora → `seriesData` (StateFlow) dispara e o ViewModel exibe.
 *  - Mutex evita downloads simultaneos.
 *  - **Carga por categoria**: retries + pausa, progressivo, dedupe, fallback "tudo de uma
 *    vez" se a por-categoria vier vazia.
 *  - **Sequencializado com Filmes** via [CatalogLoadCoordinator]: Series so' baixa depois que
 *    Filmes termina.
 *  - `getSeriesInfo(id)` fica em cache em memoria: 1 chamada traz todos os episodios.
 */
class SeriesRepository(
    private val xtreamApi: XtreamApi,
    private val tokenStore: TokenStore,
    private val playlistCache: PlaylistCache,
    private val catalogCoordinator: CatalogLoadCoordinator
) {
    companion object {
        private const val RETRY_DELAY_MS = 400L
        private const val CATEGORIES_RETRIES = 3
        private const val PER_CATEGORY_RETRIES = 2
        private const val CATEGORIES_PAINT_DELAY_MS = 500L
        private const val BETWEEN_CATEGORIES_DELAY_MS = 120L
    }

    private val _seriesData = MutableStateFlow(SeriesData())
    val seriesData: StateFlow<SeriesData> = _seriesData.asStateFlow()

    private var loadedThisSession = false
    private val refreshMutex = Mutex()
    private val infoMutex = Mutex()
    private val refreshScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    // Concurrent, since clearCache runs on the main thread while getSeriesInfo writes on IO.
    private val cachedSeriesInfo = ConcurrentHashMap<Int, SeriesInfoResult>()

    /**
     * Lenient decoding for episode entries: unknown keys are ignored, and invalid values fall back
     * to defaults where the model allows it.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        isLenient = true
        explicitNulls = false
        coerceInputValues = true
    }

    suspend fun refreshIfNeeded(forceRefresh: Boolean = false): Unit = refreshMutex.withLock {
        // 1) Cache-first PRIMEIRO → painel pinta instantaneo.
        if (_seriesData.value.series.isEmpty()) {
            playlistCache.readSeries()?.let { snapshot ->
                _seriesData.value = SeriesData(
                    categories = snapshot.categories,
                    series = snapshot.items,
                    loadedCategoryIds = snapshot.categories.map { it.categoryId }.toSet(),
                    fetchedAt = snapshot.fetchedAt,
                    isStale = snapshot.isExpired()
                )
            }
        }

        // 2) fetch se forcado, vazio, dados velhos ou ainda nao carregado nesta sessao.
        val needFetch = !(!forceRefresh && _seriesData.value.series.isNotEmpty() &&
                !_seriesData.value.isStale && loadedThisSession)
        if (!needFetch) {
            // Cache ja servido → ainda assim garante liberacao do slot Series.
            catalogCoordinator.markSeriesReady()
            // return@withLock leaves the lock normally, so refreshMutex is released.
            return@withLock
        }

        // 3) Series so' baixa DEPOIS que Filmes terminar.
        catalogCoordinator.awaitMovies()
        try {
            fetchAndCacheProgressive()
            loadedThisSession = true
        } catch (e: Exception) {
            // Refresh silencioso se ha dados na tela; sem dados, propaga o erro.
            if (_seriesData.value.series.isEmpty()) throw e
            android.util.Log.w("SeriesRepository", "Refresh falhou: ${e.message}")
        } finally {
            // SEMPRE libera o slot Series (sucesso/erro/cancelamento).
            catalogCoordinator.markSeriesReady()
        }
    }

    suspend fun getCategories(): List<XtreamCategory> {
        if (_seriesData.value.categories.isEmpty()) refreshIfNeeded()
        return _seriesData.value.categories
    }

    suspend fun getSeries(): List<XtreamSeries> {
        if (_seriesData.value.series.isEmpty()) refreshIfNeeded()
        // Garante unicidade por seriesId: a mesma serie pode vir em varias categorias.
        return _seriesData.value.series.distinctBy { it.seriesId }
    }

    suspend fun getSeriesInfo(seriesId: Int): SeriesInfoResult {
        return infoMutex.withLock {
            // The whole lookup runs under infoMutex, so concurrent requests for the same id make
            // one network call. Only successes are cached; a failure is retried on the next call.
            cachedSeriesInfo[seriesId]?.let { return@withLock it }
            val (creds, serverUrl) = getCredentialsAndUrl()
            val dto = xtreamApi.getSeriesInfo(
                baseUrl = serverUrl,
                username = creds.username,
                password = creds.password,
                seriesId = seriesId
            )
            val episodesBySeason = parseEpisodesObject(dto.episodes)
            val result = SeriesInfoResult(
                info = dto.info,
                seasons = dto.seasons ?: emptyList(),
                episodesBySeason = episodesBySeason
            )
            cachedSeriesInfo[seriesId] = result
            result
        }
    }

    suspend fun buildEpisodeStreamUrl(episodeId: Int, containerExtension: String?): String {
        val creds = tokenStore.getCredentials()
            ?: throw SessionExpiredException("No credentials")
        // A null or blank extension falls back to mp4. For example, episode 42 with no extension
        // gives {dns}/series/{user}/{pass}/42.mp4.
        val ext = containerExtension?.takeIf { it.isNotBlank() } ?: "mp4"
        val base = UrlBuilder.normalizeDns(creds.dns) ?: throw SessionExpiredException("DNS salvo é inválido.")
        return "$base/series/${creds.username}/${creds.password}/$episodeId.$ext"
    }

    fun clearCache() {
        _seriesData.value = SeriesData()
        cachedSeriesInfo.clear()
        // Resetting the flag makes the next refreshIfNeeded fetch from the network even if the
        // disk cache is fresh.
        loadedThisSession = false
    }

    /** Retry para a CHAMADA DE REDE (nao para o DB). Propaga CancellationException. */
    private suspend fun <T> retryNetwork(times: Int, block: suspend () -> T): T {
        var lastError: Exception? = null
        repeat(times) { attempt ->
            try {
                // A non-local return out of repeat: the first success ends retryNetwork with no
                // further attempts.
                return block()
            } catch (c: CancellationException) {
                throw c
            } catch (e: Exception) {
                lastError = e
                android.util.Log.w("SeriesRepository", "Tentativa ${attempt + 1}/$times falhou: ${e.message}")
                if (attempt < times - 1) delay(RETRY_DELAY_MS)
            }
        }
        // lastError is null only when times <= 0, because block then never ran.
        throw lastError ?: IllegalStateException("retryNetwork falhou sem excecao")
    }

    /**
     * Carregamento progressivo POR CATEGORIA:
     *  1) busca as categorias (retry 3×) → publica (chip pinta).
     *  2) pausa curta antes da carga por-categoria.
     *  3) busca SEQUENCIALMENTE cada categoria (retry 2×), dedupe, publica incremental a
     *     cada lote → linhas aparecem por categoria.
     *  4) se a carga por-categoria veio VAZIA, fallback "get_series SEM category_id"
     *     (tudo de uma vez).
     * Cache atualizado por ULTIMO, fire-and-forget (nunca bloqueia a tela).
     */
    private suspend fun fetchAndCacheProgressive() {
        val (creds, serverUrl) = getCredentialsAndUrl()

        val categories = retryNetwork(CATEGORIES_RETRIES) {
            xtreamApi.getSeriesCategories(baseUrl = serverUrl, username = creds.username, password = creds.password)
        }
        // Rows painted from the cache are cleared here, so during the progressive load only
        // freshly fetched rows show. isStale stays true only when nothing was on screen before.
        _seriesData.value = _seriesData.value.copy(
            categories = categories, series = emptyList(),
            loadedCategoryIds = emptySet(),
            isStale = _seriesData.value.isStale && _seriesData.value.series.isEmpty()
        )

        delay(CATEGORIES_PAINT_DELAY_MS)

        val acc = mutableListOf<XtreamSeries>()
        val seen = HashSet<String>()
        val loadedIds = HashSet<String>()

        // Dedupe por chave composta seriesId@categoria: uma serie presente em varias
        // categorias aparece em todas.
        for (category in categories) {
            val series = try {
                retryNetwork(PER_CATEGORY_RETRIES) {
                    xtreamApi.getSeries(
                        baseUrl = serverUrl,
                        username = creds.username,
                        password = creds.password,
                        category = category.categoryId
                    )
                }
            } catch (c: CancellationException) {
                throw c
            } catch (e: Exception) {
                android.util.Log.w("SeriesRepository", "Falha na categoria ${category.categoryId}: ${e.message}")
                emptyList()
            }
            series.forEach { serie ->
                if (seen.add(serie.seriesId.toString() + "@" + category.categoryId)) acc.add(serie)
            }
            // A category whose fetch failed still counts as loaded, with no rows, so it is never
            // retried in this pass.
            loadedIds.add(category.categoryId)

            // Copies of acc and loadedIds are published, so later additions in this loop do not
            // change a value that collectors already hold.
            _seriesData.value = _seriesData.value.copy(
                categories = categories,
                series = ArrayList(acc),
                loadedCategoryIds = HashSet(loadedIds),
                isStale = false
            )
            // The pause also runs after the last category, so N categories add N × 120 ms; for
            // example, 50 categories add 6 s.
            delay(BETWEEN_CATEGORIES_DELAY_MS)
        }

        // Fallback: se a carga por-categoria veio vazia, tenta "get_series SEM category_id"
        // (tudo de uma vez).
        if (acc.isEmpty() && categories.isNotEmpty()) {
            android.util.Log.w("SeriesRepository", "Carga por categoria vazia — usando fallback (tudo de uma vez)")
            val all = try {
                retryNetwork(2) {
                    xtreamApi.getSeries(baseUrl = serverUrl, username = creds.username, password = creds.password)
                }
            } catch (c: CancellationException) {
                throw c
            } catch (e: Exception) {
                // Rethrown, so an empty list never replaces the cached series on disk.
                android.util.Log.w("SeriesRepository", "Fallback tambem falhou: ${e.message}")
                throw e
            }
            acc.addAll(all)
            loadedIds.addAll(categories.map { it.categoryId })
        }

        val snapshot = SeriesData(
            categories = categories,
            series = acc,
            loadedCategoryIds = loadedIds,
            fetchedAt = System.currentTimeMillis(),
            isStale = false
        )
        _seriesData.value = snapshot
        // The write runs on refreshScope, not in the caller, so cancelling the refresh does not
        // abort it. The SupervisorJob keeps one failed write from cancelling later ones.
        refreshScope.launch {
            try {
                playlistCache.writeSeries(snapshot.categories, snapshot.series)
            } catch (e: Exception) {
                android.util.Log.w("SeriesRepository", "Falha salvar cache: ${e.message}")
            }
        }
    }

    private suspend fun getCredentialsAndUrl(): Pair<SavedCredentials, String> {
        val creds = tokenStore.getCredentials()
            ?: throw SessionExpiredException("No credentials")
        val serverUrl = UrlBuilder.buildPlayerApiUrl(creds.dns)
            ?: throw SessionExpiredException("DNS salvo é inválido.")
        return Pair(creds, serverUrl)
    }

    private fun parseEpisodesObject(episodesJson: JsonObject?): Map<Int, List<XtreamEpisode>> {
        if (episodesJson == null) return emptyMap()
        val result = mutableMapOf<Int, List<XtreamEpisode>>()
        for ((seasonKey, value) in episodesJson) {
            // Non-numeric season keys and non-array values are skipped. Episodes that fail to
            // decode are dropped one by one, without losing the season.
            val seasonNumber = seasonKey.toIntOrNull() ?: continue
            val episodesArray = value as? JsonArray ?: continue
            result[seasonNumber] = episodesArray.mapNotNull { element ->
                try { json.decodeFromJsonElement(XtreamEpisode.serializer(), element) }
                catch (e: Exception) {
                    android.util.Log.w("SeriesRepository", "Falha ao parsear episodio: ${e.message}")
                    null
                }
            }
        }
        // Seasons are sorted by number, not by key text, so "10" and "2" come out as 2, 10.
        return result.toSortedMap()
    }
}
