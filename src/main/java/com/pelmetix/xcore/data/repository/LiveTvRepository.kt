/*
 * Serves live TV categories and streams from three sources in order: the in-memory fields, the
 * on-disk playlist cache, then the Xtream API. Whichever source answers fills both memory fields
 * together, so categories and streams always come from the same snapshot. Expired disk data is
 * returned at once, while a background coroutine fetches new data. fetchAndCache is the only path
 * that writes. It updates memory and disk only after both API calls return.
 */
package com.pelmetix.xcore.data.repository

import com.pelmetix.xcore.data.api.XtreamApi
import com.pelmetix.xcore.data.local.CachedPlaylist
import com.pelmetix.xcore.data.local.PlaylistCache
import com.pelmetix.xcore.data.local.SavedCredentials
import com.pelmetix.xcore.data.local.TokenStore
import com.pelmetix.xcore.data.model.XtreamCategory
import com.pelmetix.xcore.data.model.XtreamLiveStream
import com.pelmetix.xcore.util.UrlBuilder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class LiveTvRepository(
    private val xtreamApi: XtreamApi,
    private val tokenStore: TokenStore,
    private val playlistCache: PlaylistCache,
) {
    private var cachedCategories: List<XtreamCategory>? = null
    private var cachedStreams: List<XtreamLiveStream>? = null
    private val refreshScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    suspend fun getCategories(): List<XtreamCategory> {
        // A memory hit is returned without any expiry check, so data stays in use until
        // forceRefresh runs or a background refresh replaces it.
        cachedCategories?.let { return it }

        val cached: CachedPlaylist<XtreamLiveStream>? = playlistCache.readLive()
        if (cached != null) {
            cachedCategories = cached.categories
            cachedStreams = cached.items
            // Stale data is still returned to the caller right away, and the refetch runs on
            // refreshScope rather than in the caller's coroutine.
            if (cached.isExpired()) triggerBackgroundRefresh()
            return cached.categories
        }

        return fetchAndCache().first
    }

    suspend fun getStreams(categoryId: String? = null): List<XtreamLiveStream> {
        val memCache = cachedStreams
        if (memCache != null) {
            // A categoryId of "5" keeps only streams whose categoryId equals "5", while null
            // returns every stream.
            return if (categoryId == null) memCache else memCache.filter { it.categoryId == categoryId }
        }

        val cached: CachedPlaylist<XtreamLiveStream>? = playlistCache.readLive()
        if (cached != null) {
            cachedCategories = cached.categories
            cachedStreams = cached.items
            if (cached.isExpired()) triggerBackgroundRefresh()
            return if (categoryId == null) cached.items else cached.items.filter { it.categoryId == categoryId }
        }

        val (_, fresh) = fetchAndCache()
        return if (categoryId == null) fresh else fresh.filter { it.categoryId == categoryId }
    }

    suspend fun forceRefresh() {
        // If the fetch below throws, the memory fields stay null, so the next read falls back to
        // the disk cache.
        cachedCategories = null
        cachedStreams = null
        fetchAndCache()
    }

    private suspend fun fetchAndCache(): Pair<List<XtreamCategory>, List<XtreamLiveStream>> {
        val (creds, baseUrl) = getCredentialsAndUrl()
        val cats = xtreamApi.getLiveCategories(baseUrl, creds.username, creds.password)
        val items = xtreamApi.getLiveStreams(baseUrl, creds.username, creds.password)
        cachedCategories = cats
        cachedStreams = items
        playlistCache.writeLive(cats, items)
        return cats to items
    }

    private fun triggerBackgroundRefresh() {
        refreshScope.launch {
            // Failures are ignored; the stale cached data stays in use.
            try {
                fetchAndCache()
            } catch (e: Exception) {
            }
        }
    }

    private suspend fun getCredentialsAndUrl(): Pair<SavedCredentials, String> {
        val creds = tokenStore.getCredentials()
            ?: throw SessionExpiredException("Sessão expirada. Faça login novamente.")
        val url = UrlBuilder.buildPlayerApiUrl(creds.dns)
            ?: throw SessionExpiredException("DNS salvo é inválido. Faça login novamente.")
        return creds to url
    }
}
