package com.pelmetix.xcore.data.local

/** A cached M3U name-to-URL map plus the wall-clock millis it was fetched at. */
data class CachedM3u(val nameToUrl: Map<String, String>, val fetchedAt: Long) {
    /**
     * The default is 6 hours, which is 21,600,000 ms; an age exactly equal to the TTL is not yet
     * expired.
     */
    fun isExpired(ttlMs: Long = M3uCache.CACHE_TTL_MS): Boolean =
        System.currentTimeMillis() - fetchedAt > ttlMs
}
