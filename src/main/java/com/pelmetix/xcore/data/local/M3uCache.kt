/*
 * Saves a name-to-URL map as tab-separated lines in a folder under the app cache directory, with
 * the save time in milliseconds kept in a separate file. write stores the map and then the time,
 * read rebuilds the map in file order with that time, and clear deletes the folder's files. Each
 * runs on the IO dispatcher and logs errors instead of throwing.
 */
package com.pelmetix.xcore.data.local

import android.content.Context
import android.util.Log
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class M3uCache(private val context: Context) {

    companion object {
        /**
         * Six hours: 6 × 60 × 60 × 1000 = 21,600,000 ms.
         */
        const val CACHE_TTL_MS = 6 * 60 * 60 * 1000L

        private const val FOLDER = "m3u_cache"
        private const val FILE_M3U_MAP = "m3u_name_to_url.tsv"
        private const val FILE_M3U_TIME = "m3u_timestamp.txt"
    }

    /**
     * Created on first use, so the folder exists before any file in it is opened.
     */
    private val cacheDir: File by lazy {
        File(context.cacheDir, FOLDER).apply { mkdirs() }
    }

    private fun file(name: String) = File(cacheDir, name)

    suspend fun read(): CachedM3u? = withContext(Dispatchers.IO) {
        try {
            val mapFile = file(FILE_M3U_MAP)
            val timeFile = file(FILE_M3U_TIME)
            if (!mapFile.exists() || !timeFile.exists()) return@withContext null

            val map = LinkedHashMap<String, String>()
            mapFile.inputStream().bufferedReader(Charsets.UTF_8).useLines { lines ->
                for (line in lines) {
                    val tab = line.indexOf('\t')
                    if (tab <= 0) continue
                    map[line.substring(0, tab)] = line.substring(tab + 1)
                }
            }

            // An empty map counts as no cache.
            if (map.isEmpty()) return@withContext null

            // An unreadable timestamp becomes 0.
            val timestamp = timeFile.readText().toLongOrNull() ?: 0L
            CachedM3u(map, timestamp)
        } catch (e: Exception) {
            Log.w("M3uCache", "Falha ler m3u: ${e.message}")
            null
        }
    }

    suspend fun write(nameToUrl: Map<String, String>) = withContext(Dispatchers.IO) {
        try {
            val mapFile = file(FILE_M3U_MAP)
            val tmp = file("m3u_name_to_url.tsv.tmp")

            // Write to a temporary file first, then swap it in place of the map file
            tmp.outputStream().bufferedWriter(Charsets.UTF_8).use { writer ->
                for ((name, url) in nameToUrl) {
                    writer.write(name)
                    writer.write("\t")
                    writer.write(url)
                    writer.write("\n")
                }
            }

            // The old map is removed just before the rename, and the time is written only after
            // that point.
            if (mapFile.exists()) mapFile.delete()
            tmp.renameTo(mapFile)

            file(FILE_M3U_TIME).writeText(System.currentTimeMillis().toString())
        } catch (e: Exception) {
            Log.w("M3uCache", "Falha salvar m3u: ${e.message}")
        }
    }

    suspend fun clear() = withContext(Dispatchers.IO) {
        try {
            // listFiles gives null when the folder is missing; only files directly inside are
            // deleted.
            cacheDir.listFiles()?.forEach { it.delete() }
        } catch (e: Exception) {
            Log.w("M3uCache", "Falha limpar m3u: ${e.message}")
        }
    }
}
