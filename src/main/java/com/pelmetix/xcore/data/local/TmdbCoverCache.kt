package com.pelmetix.xcore.data.local

import android.content.Context
import android.util.Log
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class TmdbCoverCache(
    private val context: Context
) {

    private val json = Json {
        ignoreUnknownKeys = true
        coerceInputValues = true
    }

    // Serializa o acesso aos mapas em memória e a gravação dos arquivos
    private val moviesMutex = Mutex()
    private val seriesMutex = Mutex()

    private var moviesCache = mutableMapOf<Int, TmdbImages?>()
    private var seriesCache = mutableMapOf<Int, TmdbImages?>()
    private var loaded = false

    private val cacheDir: File by lazy {
        File(context.cacheDir, FOLDER).apply { mkdirs() }
    }

    private fun file(name: String) = File(cacheDir, name)

    suspend fun ensureLoaded() = withContext(Dispatchers.IO) {
        // Both locks are held, so a concurrent first call waits for this load instead of loading
        // again and replacing maps that saves have written to meanwhile.
        moviesMutex.withLock {
            seriesMutex.withLock {
                if (loaded) return@withContext
                try {
                    moviesCache = loadMap(FILE_MOVIES, FILE_TIME_MOVIES).toMutableMap()
                    seriesCache = loadMap(FILE_SERIES, FILE_TIME_SERIES).toMutableMap()
                } catch (e: Exception) {
                    Log.w("TmdbCoverCache", "Falha load: ${e.message}")
                    moviesCache = mutableMapOf()
                    seriesCache = mutableMapOf()
                }
                // This is set even after a failed load, so this instance keeps empty maps and
                // never retries.
                loaded = true
            }
        }
    }

    private fun loadMap(fileName: String, timeFileName: String): Map<Int, TmdbImages?> {
        val f = file(fileName)
        val t = file(timeFileName)
        if (!f.exists() || !t.exists()) return emptyMap()
        // A missing or unparseable timestamp counts as 0, so the data is treated as expired. Both
        // files are dropped together so one never outlives the other.
        if (System.currentTimeMillis() - (t.readText().toLongOrNull() ?: 0L) > CACHE_TTL_MS) {
            f.delete(); t.delete(); return emptyMap()
        }
        return try {
            json.decodeFromString<Map<Int, TmdbImages?>>(f.readText())
        } catch (e: Exception) {
            Log.w("TmdbCoverCache", "Cache em formato antigo, limpando: ${e.message}")
            // Content that no longer decodes is discarded, not retried.
            f.delete(); t.delete(); emptyMap()
        }
    }

    // ── FILMES ────────────────────────────────────────────────────────────────

    suspend fun getMovieImages(streamId: Int): CacheResult {
        ensureLoaded()
        // An absent key means never looked up, while a key stored with null means the lookup found
        // nothing, so containsKey must be checked before reading the value.
        // Read under the lock, so a save on another thread is never mid-insert.
        return moviesMutex.withLock {
            if (!moviesCache.containsKey(streamId)) return CacheResult.NotCached
            moviesCache[streamId]?.let { CacheResult.Hit(it) } ?: CacheResult.NotFoundOnTmdb
        }
    }

    suspend fun saveMovieImages(streamId: Int, images: TmdbImages?) = withContext(Dispatchers.IO) {
        ensureLoaded()
        moviesMutex.withLock { // Trava a fila para não corromper a gravação!
            moviesCache[streamId] = images
            try {
                // The full map is rewritten on each save, and toMap takes the snapshot while the
                // lock is held.
                file(FILE_MOVIES).writeText(json.encodeToString(moviesCache.toMap()))
                // The timestamp is rewritten on every save, so the age of the whole file restarts
                // from its newest entry.
                file(FILE_TIME_MOVIES).writeText(System.currentTimeMillis().toString())
            } catch (e: Exception) { Log.w("TmdbCoverCache", "Falha salvar movies: ${e.message}") }
        }
    }

    // ── SÉRIES ────────────────────────────────────────────────────────────────

    suspend fun getSeriesImages(seriesId: Int): CacheResult {
        ensureLoaded()
        return seriesMutex.withLock {
            if (!seriesCache.containsKey(seriesId)) return CacheResult.NotCached
            seriesCache[seriesId]?.let { CacheResult.Hit(it) } ?: CacheResult.NotFoundOnTmdb
        }
    }

    suspend fun saveSeriesImages(seriesId: Int, images: TmdbImages?) = withContext(Dispatchers.IO) {
        ensureLoaded()
        seriesMutex.withLock { // Trava a fila para não corromper a gravação!
            seriesCache[seriesId] = images
            try {
                file(FILE_SERIES).writeText(json.encodeToString(seriesCache.toMap()))
                file(FILE_TIME_SERIES).writeText(System.currentTimeMillis().toString())
            } catch (e: Exception) { Log.w("TmdbCoverCache", "Falha salvar series: ${e.message}") }
        }
    }

    suspend fun clearAll() = withContext(Dispatchers.IO) {
        // Limpa as variáveis de memória de forma segura nas suas respectivas esteiras
        moviesMutex.withLock { moviesCache.clear() }
        seriesMutex.withLock { seriesCache.clear() }

        try {
            // This removes every file in the folder, timestamps included.
            cacheDir.listFiles()?.forEach { it.delete() }
        } catch (e: Exception) { Log.w("TmdbCoverCache", "Falha limpar: ${e.message}") }
    }

    companion object {
        private const val FOLDER = "tmdb_cache"
        private const val FILE_MOVIES = "movies_cache.json"
        private const val FILE_SERIES = "series_cache.json"
        private const val FILE_TIME_MOVIES = "movies_timestamp.txt"
        private const val FILE_TIME_SERIES = "series_timestamp.txt"
        /**
         * 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms.
         */
        const val CACHE_TTL_MS = 7L * 24 * 60 * 60 * 1_000L
    }
}
