package com.pelmetix.xcore.data.repository

import android.util.Log
import com.pelmetix.xcore.data.api.TmdbApi
import com.pelmetix.xcore.data.local.CacheResult
import com.pelmetix.xcore.data.local.TmdbCoverCache
import com.pelmetix.xcore.data.local.TmdbImages
import kotlinx.coroutines.sync.Semaphore

class TmdbRepository(
    private val tmdbApi: TmdbApi,
    private val coverCache: TmdbCoverCache
) {

    companion object {
        /**
         * One semaphore is shared by movies and series, so at most five lookups run at once across
         * both.
         */
        private const val MAX_CONCURRENT_REQUESTS = 5
        private const val IMAGE_BASE_URL = "https://image.tmdb.org/t/p/w342"
        private const val BACKDROP_BASE_URL = "https://image.tmdb.org/t/p/w780"
    }

    private val semaphore = Semaphore(MAX_CONCURRENT_REQUESTS)

    /**
     * Busca poster, backdrop e sinopse para um filme.
     *
     * Estrategia de busca:
     *   1. Busca em pt-BR
     *   2. Se o resultado nao tiver poster nem backdrop, tenta en-US
     *   3. Se ainda nao tiver imagens, tenta limpeza agressiva do nome e busca em en-US sem ano
     */
    suspend fun getMovieImages(streamId: Int, name: String): TmdbImages? {
        when (val cached = coverCache.getMovieImages(streamId)) {
            is CacheResult.Hit -> return cached.images
            is CacheResult.NotFoundOnTmdb -> return null
            CacheResult.NotCached -> { /* continuar para buscar */ }
        }

        // Acquired only on a cache miss, so hits never wait. It sits outside the try so the
        // finally releases only a permit that was actually taken.
        semaphore.acquire()
        return try {
            val (cleanName, year) = extractNameAndYear(name)

            if (cleanName.isBlank()) {
                // A blank title is cached as null, like a search that found no images.
                coverCache.saveMovieImages(streamId, null)
                return null
            }

            // --- Passo 1: busca em pt-BR ---
            var best = tmdbApi.searchMovie(query = cleanName, year = year, language = "pt-BR")
                .results.firstOrNull()

            // Captured before step 2 can replace best, so the pt-BR synopsis survives an en-US
            // fallback.
            val overviewPt = best?.overview?.takeIf { it.isNotBlank() }

            // --- Passo 2: busca em en-US se faltar imagem ---
            if (best?.posterPath == null && best?.backdropPath == null) {
                best = tmdbApi.searchMovie(query = cleanName, year = year, language = "en-US")
                    .results.firstOrNull()
            }

            // --- Passo 3: limpeza agressiva e ultima tentativa ---
            if (best?.posterPath == null && best?.backdropPath == null) {
                val aggressive = aggressiveCleanName(cleanName)
                // Skipped when cleaning changed nothing, which would only repeat the earlier query
                // without the year.
                if (aggressive != cleanName && aggressive.isNotBlank()) {
                    best = tmdbApi.searchMovie(query = aggressive, year = null, language = "en-US")
                        .results.firstOrNull()
                }
            }

            // Sinopse em pt-BR tem prioridade sobre a do ultimo resultado
            val finalOverview = overviewPt
                ?: best?.overview?.takeIf { it.isNotBlank() }

            // Built even when the fallbacks found nothing, so the pt-BR synopsis is kept. Stays null
            // only with no poster, no backdrop and no synopsis.
            val images = buildImages(best?.posterPath, best?.backdropPath, finalOverview)

            // Null is saved too, so a title without images is not searched again.
            coverCache.saveMovieImages(streamId, images)
            images

        } catch (e: Exception) {
            // Nothing is cached on failure, so the next call tries again.
            Log.w("TmdbRepository", "Falha buscar filme '$name': ${e.message}")
            null
        } finally {
            semaphore.release()
        }
    }

    /**
     * Busca poster, backdrop e sinopse para uma serie.
     */
    suspend fun getSeriesImages(seriesId: Int, name: String): TmdbImages? {
        when (val cached = coverCache.getSeriesImages(seriesId)) {
            is CacheResult.Hit -> return cached.images
            is CacheResult.NotFoundOnTmdb -> return null
            CacheResult.NotCached -> { /* continuar para buscar */ }
        }

        semaphore.acquire()
        return try {
            val (cleanName, year) = extractNameAndYear(name)

            if (cleanName.isBlank()) {
                coverCache.saveSeriesImages(seriesId, null)
                return null
            }

            // --- Passo 1: busca em pt-BR ---
            var best = tmdbApi.searchTv(query = cleanName, firstAirDateYear = year, language = "pt-BR")
                .results.firstOrNull()

            val overviewPt = best?.overview?.takeIf { it.isNotBlank() }

            // --- Passo 2: busca em en-US se faltar imagem ---
            if (best?.posterPath == null && best?.backdropPath == null) {
                best = tmdbApi.searchTv(query = cleanName, firstAirDateYear = year, language = "en-US")
                    .results.firstOrNull()
            }

            // --- Passo 3: limpeza agressiva e ultima tentativa ---
            if (best?.posterPath == null && best?.backdropPath == null) {
                val aggressive = aggressiveCleanName(cleanName)
                if (aggressive != cleanName && aggressive.isNotBlank()) {
                    best = tmdbApi.searchTv(query = aggressive, firstAirDateYear = null, language = "en-US")
                        .results.firstOrNull()
                }
            }

            val finalOverview = overviewPt
                ?: best?.overview?.takeIf { it.isNotBlank() }

            val images = buildImages(best?.posterPath, best?.backdropPath, finalOverview)

            coverCache.saveSeriesImages(seriesId, images)
            images

        } catch (e: Exception) {
            Log.w("TmdbRepository", "Falha buscar serie '$name': ${e.message}")
            null
        } finally {
            semaphore.release()
        }
    }

    /**
     * Busca apenas a URL do poster.
     */
    suspend fun getMovieCover(streamId: Int, name: String): String? {
        return getMovieImages(streamId, name)?.posterUrl
    }

    suspend fun getSeriesCover(seriesId: Int, name: String): String? {
        return getSeriesImages(seriesId, name)?.posterUrl
    }

    /**
     * Monta as URLs completas; retorna null se nao houver imagem nem sinopse.
     */
    private fun buildImages(posterPath: String?, backdropPath: String?, overview: String?): TmdbImages? {
        if (posterPath == null && backdropPath == null && overview.isNullOrBlank()) {
            return null
        }
        return TmdbImages(
            posterUrl = posterPath?.let { "$IMAGE_BASE_URL$it" },
            backdropUrl = backdropPath?.let { "$BACKDROP_BASE_URL$it" },
            overview = overview
        )
    }

    /**
     * Extrai ano do nome se presente no formato "Nome (2024)".
     */
    private fun extractNameAndYear(rawName: String): Pair<String, Int?> {
        // Only a four-digit year in parentheses at the very end matches. For example, "Matrix
        // (1999)" gives ("Matrix", 1999), but "Matrix (1999) HD" keeps its full name and no year.
        val yearRegex = Regex("""\((\d{4})\)\s*$""")
        val match = yearRegex.find(rawName)

        return if (match != null) {
            val year = match.groupValues[1].toIntOrNull()
            val clean = rawName.replace(yearRegex, "").trim()
            clean to year
        } else {
            rawName.trim() to null
        }
    }

    /**
     * Limpeza mais agressiva para titulos dificeis.
     * Remove sufixos de temporada, episodio e parte, separadores finais
     * e trechos entre colchetes ou parenteses.
     */
    private fun aggressiveCleanName(name: String): String {
        var clean = name

        // Padroes aplicados em ordem
        val patterns = listOf(
            Regex("""\s+(temporada|season|s)\s*\d+.*$""", RegexOption.IGNORE_CASE),
            Regex("""\s+(episodio|episode|ep)\s*\d+.*$""", RegexOption.IGNORE_CASE),
            Regex("""\s+S\d{1,2}E?\d*.*$""", RegexOption.IGNORE_CASE),
            Regex("""\s+(parte|part)\s*\d+.*$""", RegexOption.IGNORE_CASE),
            Regex("""\s*[-–:|]\s*$"""),
            Regex("""\s+\[.*?\]\s*"""),
            Regex("""\s+\(.*?\)\s*$"""),
        )

        for (pattern in patterns) {
            clean = clean.replace(pattern, "")
        }

        // Trocar dois-pontos por espaco e colapsar espacos repetidos
        clean = clean.replace(":", " ").replace(Regex("""\s+"""), " ").trim()
        return clean
    }

}
