/*
 * Keeps an in-memory map from channel name to stream URL, filled lazily from the local M3U cache
 * or, when nothing is cached, by downloading and parsing the playlist with the stored credentials.
 * Callers run ensureLoaded before getStreamUrlByName, which reads only the map. An expired cache
 * is served at once while a background job swaps in fresh data, and clearCache empties both map
 * and cache so the next load fetches again.
 */
package com.pelmetix.xcore.data.repository

import com.pelmetix.xcore.data.api.XtreamApi
import com.pelmetix.xcore.data.local.M3uCache
import com.pelmetix.xcore.data.local.TokenStore
import com.pelmetix.xcore.data.parser.M3UParser
import com.pelmetix.xcore.util.UrlBuilder
import java.io.BufferedReader
import java.io.InputStreamReader
import kotlin.text.Charsets
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class PlaylistRepository(
    private val xtreamApi: XtreamApi,
    private val tokenStore: TokenStore,
    private val m3uCache: M3uCache,
) {
    private var nameToUrl: Map<String, String> = emptyMap()
    private val mutex = Mutex()
    private val refreshScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    suspend fun ensureLoaded() {
        // Unlocked fast path; the check is repeated under the lock because another caller may have
        // loaded while this one waited.
        if (nameToUrl.isNotEmpty()) return
        mutex.withLock {
            if (nameToUrl.isNotEmpty()) return
            val cached = m3uCache.read()
            if (cached != null) {
                nameToUrl = cached.nameToUrl
                // Stale entries are used right away, and the refresh replaces them later.
                if (cached.isExpired()) triggerBackgroundRefresh()
            } else {
                nameToUrl = fetchAndParse()
                // The map is already set, so the caller does not wait for the cache write.
                refreshScope.launch { m3uCache.write(nameToUrl) }
            }
        }
    }

    fun getStreamUrlByName(channelName: String): String? = nameToUrl[channelName]

    /**
     * An empty parsed playlist counts as not loaded, so each ensureLoaded fetches again.
     */
    fun isLoaded(): Boolean = nameToUrl.isNotEmpty()

    suspend fun clearCache() {
        mutex.withLock { nameToUrl = emptyMap() }
        m3uCache.clear()
    }

    private suspend fun fetchAndParse(): Map<String, String> {
        // Missing credentials or an unbuildable endpoint URL both surface as
        // SessionExpiredException.
        val creds = tokenStore.getCredentials()
            ?: throw SessionExpiredException("Sessão expirada.")
        val m3uUrl = UrlBuilder.buildM3uEndpointUrl(creds.dns)
            ?: throw SessionExpiredException("DNS inválido.")

        return withContext(Dispatchers.IO) {
            val body = xtreamApi.getM3uPlaylist(m3uUrl, creds.username, creds.password, output = "m3u8")
            body.byteStream().use { stream ->
                val reader = BufferedReader(InputStreamReader(stream, Charsets.UTF_8))
                val entries = M3UParser.parse(reader, true)
                // On duplicate channel names the later entry overwrites the earlier one.
                buildMap(entries.size) {
                    for (entry in entries) put(entry.channelName, entry.streamUrl)
                }
            }
        }
    }

    private fun triggerBackgroundRefresh() {
        refreshScope.launch {
            // Any failure is swallowed, leaving the previous map and cache in use.
            try {
                val fresh = fetchAndParse()
                mutex.withLock { nameToUrl = fresh }
                m3uCache.write(fresh)
            } catch (_: Exception) {
                // Silencioso — o cache anterior continua funcionando
            }
        }
    }
}
