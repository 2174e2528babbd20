/*
 * Fetches the now-and-next and longer programme listings for a live channel from the Xtream
 * short-EPG endpoint, keyed by stream id. getChannelEpg first checks a mutex-guarded in-memory
 * cache and stores each outcome with its fetch time, while getFullDayEpg always goes to the
 * network. Both wait for the catalog coordinator, need stored credentials and a buildable base
 * URL, and report outcomes to ProviderHealthGate. An overload, server or I/O error sets a shared
 * give-up flag that makes every later call return empty until clearCache runs.
 */
package com.pelmetix.xcore.data.repository

import android.util.Base64
import com.pelmetix.xcore.data.api.XtreamApi
import com.pelmetix.xcore.data.local.TokenStore
import com.pelmetix.xcore.data.model.ChannelEpg
import com.pelmetix.xcore.data.model.EpgProgram
import com.pelmetix.xcore.data.model.XtreamEpgItem
import com.pelmetix.xcore.util.UrlBuilder
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import retrofit2.HttpException
import java.io.IOException
import java.util.concurrent.CancellationException

class EpgRepository(
    private val xtreamApi: XtreamApi,
    private val tokenStore: TokenStore,
    private val catalogCoordinator: CatalogLoadCoordinator
) {

    /**
     * fetchedAt is wall-clock milliseconds; isError selects the shorter error TTL in isExpired.
     */
    private data class CacheEntry(
        val epg: ChannelEpg,
        val fetchedAt: Long,
        val isError: Boolean = false
    )

    companion object {
        private const val CACHE_TTL_MS = 15 * 60 * 1000L // 15 minutos
        private const val ERROR_CACHE_TTL_MS = 2 * 60 * 1000L // 2 minutos
    }

    private val cache = mutableMapOf<Int, CacheEntry>()
    private val cacheMutex = Mutex()

    @Volatile
    private var epgGaveUp = false

    suspend fun getChannelEpg(streamId: Int): ChannelEpg {
        // The lock covers only the lookup, not the network call, so two callers missing the same
        // id both fetch and the later write wins.
        cacheMutex.withLock {
            cache[streamId]?.let { entry ->
                if (!isExpired(entry)) return entry.epg
            }
        }

        if (epgGaveUp) return ChannelEpg.empty
        if (ProviderHealthGate.shouldSkipNonEssential()) return ChannelEpg.empty

        catalogCoordinator.awaitSeries()

        return try {
            val credentials = tokenStore.getCredentials() ?: return ChannelEpg.empty
            val baseUrl = UrlBuilder.buildPlayerApiUrl(credentials.dns) ?: return ChannelEpg.empty

            val response = xtreamApi.getShortEpg(
                dns = baseUrl,
                usr = credentials.username,
                pwd = credentials.password,
                streamId = streamId,
                limit = 4
            )

            // Listings whose start or stop time is missing or not numeric are dropped by
            // toProgram.
            val mapped = response.epgListings.mapNotNull { toProgram(it) }
            val programs = mapped.sortedBy { it.startEpoch }

            val now = System.currentTimeMillis()
            // With now at 1000000 ms and programs spanning 900000–1100000 and 1100000–1300000, the
            // first becomes current and the second next.
            val current = programs.firstOrNull { it.startEpoch <= now && now < it.endEpoch }
            val next = programs.firstOrNull { it.startEpoch > now }

            val result = if (current == null && next == null) {
                ChannelEpg.empty
            } else {
                ChannelEpg(current = current, next = next)
            }

            ProviderHealthGate.reportSuccess()

            cacheMutex.withLock {
                cache[streamId] = CacheEntry(result, System.currentTimeMillis())
            }
            result
        } catch (e: CancellationException) {
            // A cancelled caller is no failure of the channel, so nothing is cached.
            throw e
        } catch (e: Exception) {
            // A 404 or a parse failure only caches an empty error entry for two minutes; it does
            // not trip the give-up flag.
            if (isProviderDownSignal(e)) {
                ProviderHealthGate.reportNetworkFailure()
                epgGaveUp = true
            }
            cacheMutex.withLock {
                cache[streamId] = CacheEntry(ChannelEpg.empty, System.currentTimeMillis(), isError = true)
            }
            ChannelEpg.empty
        }
    }

    /**
     * Asks for up to 50 listings and caches nothing, so a failure here is retried on the next call
     * unless the give-up flag was set.
     */
    suspend fun getFullDayEpg(streamId: Int): List<EpgProgram> {
        if (epgGaveUp) return emptyList()
        if (ProviderHealthGate.shouldSkipNonEssential()) return emptyList()

        catalogCoordinator.awaitSeries()

        return try {
            val credentials = tokenStore.getCredentials() ?: return emptyList()
            val baseUrl = UrlBuilder.buildPlayerApiUrl(credentials.dns) ?: return emptyList()

            val response = xtreamApi.getShortEpg(
                dns = baseUrl,
                usr = credentials.username,
                pwd = credentials.password,
                streamId = streamId,
                limit = 50
            )

            ProviderHealthGate.reportSuccess()

            response.epgListings
                .mapNotNull { toProgram(it) }
                .sortedBy { it.startEpoch }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            if (isProviderDownSignal(e)) {
                ProviderHealthGate.reportNetworkFailure()
                epgGaveUp = true
            }
            emptyList()
        }
    }

    /**
     * Also resets the give-up flag, which is the only way calls reach the network again after a
     * provider-down signal.
     */
    suspend fun clearCache() {
        cacheMutex.withLock { cache.clear() }
        epgGaveUp = false
    }

    private fun isProviderDownSignal(e: Throwable): Boolean {
        // Rate limiting (429) and any 5xx count as provider down; other HTTP codes such as 401 or
        // 404 do not.
        if (e is HttpException) return e.code() == 429 || e.code() >= 500
        if (e is IOException) return true
        return false
    }

    private fun isExpired(entry: CacheEntry): Boolean {
        val ttl = if (entry.isError) ERROR_CACHE_TTL_MS else CACHE_TTL_MS
        // The comparison is strict: an error entry read exactly 120000 ms after fetchedAt is still
        // served, and one read at 120001 ms is refetched.
        return System.currentTimeMillis() - entry.fetchedAt > ttl
    }

    private fun toProgram(item: XtreamEpgItem): EpgProgram? {
        val start = item.startTimestamp?.toLongOrNull() ?: return null
        val stop = item.stopTimestamp?.toLongOrNull() ?: return null

        val title = item.title?.let(::decodeBase64Safe).orEmpty()
        val description = item.description?.let(::decodeBase64Safe).orEmpty()
        // A title that is missing, empty or blank after decoding gets a fixed placeholder.
        val safeTitle = title.ifBlank { "Sem t\u00edtulo" }

        return EpgProgram(
            title = safeTitle,
            description = description,
            startEpoch = start * 1000L,
            endEpoch = stop * 1000L,
            isNowPlaying = item.nowPlaying == 1
        )
    }

    private fun decodeBase64Safe(text: String): String {
        return try {
            val bytes = Base64.decode(text, Base64.DEFAULT)
            bytes.toString(Charsets.UTF_8)
        } catch (_: Exception) {
            text
        }
    }
}
