/*
 * Caches three playlist catalogs (live, movies and series) on disk, each group as a category list
 * file, an item list file and a plain-text timestamp file in one shared folder. Each write method
 * encodes both lists with the shared Json instance and then stamps the current time. Each read
 * method needs all three files of its group, decodes them and returns them with that time as a
 * CachedPlaylist. The class never checks age itself, so comparing fetchedAt with CACHE_TTL_MS is
 * left to the caller. Every failure is logged and swallowed, which gives null on reads and nothing
 * on writes.
 */
package com.pelmetix.xcore.data.local

import android.content.Context
import android.util.Log
import com.pelmetix.xcore.data.model.XtreamCategory
import com.pelmetix.xcore.data.model.XtreamLiveStream
import com.pelmetix.xcore.data.model.XtreamMovie
import com.pelmetix.xcore.data.model.XtreamSeries
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/**
 * Mantem os catálogos da playlist em cache em arquivos JSON simples dentro
 * de context.cacheDir.
 *
 * Validade padrão: 6 horas.
 */
class PlaylistCache(private val context: Context) {

    /**
     * Unknown keys in stored JSON are skipped, and coerceInputValues lets an invalid value, such
     * as null for a non-null field with a default, fall back to that default. This lets files
     * whose fields differ from the current model classes still decode where defaults allow.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        coerceInputValues = true
    }

    /**
     * The folder is created on first access. mkdirs does nothing when the folder already exists
     * and its result is ignored, so a failure to create it only shows later as an exception inside
     * the callers' try blocks.
     */
    private val cacheDir: File by lazy {
        File(context.cacheDir, FOLDER).apply { mkdirs() }
    }

    /**
     * Resolves a name inside the cache folder, and the first call triggers the folder's creation.
     */
    private fun file(name: String) = File(cacheDir, name)

    // ================ LIVE ================

    suspend fun readLive(): CachedPlaylist<XtreamLiveStream>? = withContext(Dispatchers.IO) {
        try {
            val catsFile = file(FILE_LIVE_CATS)
            val streamsFile = file(FILE_LIVE_STREAMS)
            val tsFile = file(FILE_LIVE_TIME)
            // All three files must exist. If any one is missing, the whole group counts as absent
            // and null is returned.
            if (!catsFile.exists() || !streamsFile.exists() || !tsFile.exists()) return@withContext null
            // A timestamp that does not parse as a Long gives fetchedAt 0, which makes the entry
            // look older than any TTL, since now minus 0 far exceeds 21,600,000 ms. A decode error
            // in either list lands in the catch below.
            CachedPlaylist(
                categories = json.decodeFromString(
                    ListSerializer(XtreamCategory.serializer()),
                    catsFile.readText()
                ),
                items = json.decodeFromString(
                    ListSerializer(XtreamLiveStream.serializer()),
                    streamsFile.readText()
                ),
                fetchedAt = tsFile.readText().toLongOrNull() ?: 0L
            )
        } catch (e: Exception) {
            // Any read or decode failure ends here and is reported to the caller as a cache miss.
            Log.w(TAG, "Falha ler live: ${e.message}")
            null
        }
    }

    suspend fun writeLive(
        categories: List<XtreamCategory>,
        streams: List<XtreamLiveStream>
    ) = withContext(Dispatchers.IO) {
        // The order is categories, then items, then timestamp. If a first write fails part-way, no
        // timestamp file exists yet, so readLive still returns null.
        try {
            file(FILE_LIVE_CATS).writeText(
                json.encodeToString(ListSerializer(XtreamCategory.serializer()), categories)
            )
            file(FILE_LIVE_STREAMS).writeText(
                json.encodeToString(ListSerializer(XtreamLiveStream.serializer()), streams)
            )
            // The value is in milliseconds since the epoch, the same unit as CACHE_TTL_MS.
            file(FILE_LIVE_TIME).writeText(System.currentTimeMillis().toString())
        } catch (e: Exception) {
            // Write errors are only logged, and the caller gets no signal of failure.
            Log.w(TAG, "Falha salvar live: ${e.message}")
        }
    }

    // ================ MOVIES ================

    suspend fun readMovies(): CachedPlaylist<XtreamMovie>? = withContext(Dispatchers.IO) {
        try {
            val catsFile = file(FILE_MOVIE_CATS)
            val moviesFile = file(FILE_MOVIE_STREAMS)
            val tsFile = file(FILE_MOVIE_TIME)
            // The same all-or-nothing rule as readLive applies here, using the movie file names.
            if (!catsFile.exists() || !moviesFile.exists() || !tsFile.exists()) return@withContext null
            CachedPlaylist(
                categories = json.decodeFromString(
                    ListSerializer(XtreamCategory.serializer()),
                    catsFile.readText()
                ),
                items = json.decodeFromString(
                    ListSerializer(XtreamMovie.serializer()),
                    moviesFile.readText()
                ),
                fetchedAt = tsFile.readText().toLongOrNull() ?: 0L
            )
        } catch (e: Exception) {
            Log.w(TAG, "Falha ler movies: ${e.message}")
            null
        }
    }

    suspend fun writeMovies(
        categories: List<XtreamCategory>,
        movies: List<XtreamMovie>
    ) = withContext(Dispatchers.IO) {
        try {
            file(FILE_MOVIE_CATS).writeText(
                json.encodeToString(ListSerializer(XtreamCategory.serializer()), categories)
            )
            file(FILE_MOVIE_STREAMS).writeText(
                json.encodeToString(ListSerializer(XtreamMovie.serializer()), movies)
            )
            // The timestamp is written last here too, matching the order in writeLive.
            file(FILE_MOVIE_TIME).writeText(System.currentTimeMillis().toString())
        } catch (e: Exception) {
            Log.w(TAG, "Falha salvar movies: ${e.message}")
        }
    }

    // ================ SERIES ================

    suspend fun readSeries(): CachedPlaylist<XtreamSeries>? = withContext(Dispatchers.IO) {
        try {
            val catsFile = file(FILE_SERIES_CATS)
            val seriesFile = file(FILE_SERIES_LIST)
            val tsFile = file(FILE_SERIES_TIME)
            // The same rule applies to the series files, whose item file is named series_list.
            if (!catsFile.exists() || !seriesFile.exists() || !tsFile.exists()) return@withContext null
            CachedPlaylist(
                categories = json.decodeFromString(
                    ListSerializer(XtreamCategory.serializer()),
                    catsFile.readText()
                ),
                items = json.decodeFromString(
                    ListSerializer(XtreamSeries.serializer()),
                    seriesFile.readText()
                ),
                fetchedAt = tsFile.readText().toLongOrNull() ?: 0L
            )
        } catch (e: Exception) {
            Log.w(TAG, "Falha ler series: ${e.message}")
            null
        }
    }

    suspend fun writeSeries(
        categories: List<XtreamCategory>,
        series: List<XtreamSeries>
    ) = withContext(Dispatchers.IO) {
        try {
            file(FILE_SERIES_CATS).writeText(
                json.encodeToString(ListSerializer(XtreamCategory.serializer()), categories)
            )
            file(FILE_SERIES_LIST).writeText(
                json.encodeToString(ListSerializer(XtreamSeries.serializer()), series)
            )
            file(FILE_SERIES_TIME).writeText(System.currentTimeMillis().toString())
        } catch (e: Exception) {
            Log.w(TAG, "Falha salvar series: ${e.message}")
        }
    }

    /**
     * Removes every direct entry of the cache folder, including any file not written by this
     * class. A null from listFiles, returned when the folder cannot be listed, deletes nothing.
     * Accessing cacheDir here creates the folder if it was absent.
     */
    suspend fun clearAll() = withContext(Dispatchers.IO) {
        try {
            cacheDir.listFiles()?.forEach { it.delete() }
        } catch (e: Exception) {
            Log.w(TAG, "Falha limpar cache: ${e.message}")
        }
    }

    /**
     * Each catalog group owns three file names, and all of them live in FOLDER under the app cache
     * directory.
     */
    companion object {
        private const val TAG = "PlaylistCache"
        private const val FOLDER = "playlist_cache"
        private const val FILE_LIVE_CATS = "live_categories.json"
        private const val FILE_LIVE_STREAMS = "live_streams.json"
        private const val FILE_LIVE_TIME = "live_timestamp.txt"
        private const val FILE_MOVIE_CATS = "movie_categories.json"
        private const val FILE_MOVIE_STREAMS = "movie_streams.json"
        private const val FILE_MOVIE_TIME = "movie_timestamp.txt"
        private const val FILE_SERIES_CATS = "series_categories.json"
        private const val FILE_SERIES_LIST = "series_list.json"
        private const val FILE_SERIES_TIME = "series_timestamp.txt"

        /** Validade do cache em ms. */
        const val CACHE_TTL_MS = 6L * 60 * 60 * 1000
    }
}
