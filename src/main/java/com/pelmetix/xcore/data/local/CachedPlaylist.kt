/*
 * Pairs fetched categories and items with their fetch time so callers can tell when the copy is
 * stale.
 */
package com.pelmetix.xcore.data.local

import com.pelmetix.xcore.data.model.XtreamCategory

/**
 * Cached playlist entry with timestamp for expiry.
 */
data class CachedPlaylist<T>(
    val categories: List<XtreamCategory>,
    val items: List<T>,
    val fetchedAt: Long,
) {
    fun isExpired(ttlMs: Long = DEFAULT_TTL_MS): Boolean {
        // The check is strictly greater, so a copy exactly 21,600,000 ms old still counts as fresh
        // under the default limit.
        return System.currentTimeMillis() - fetchedAt > ttlMs
    }

    companion object {
        const val DEFAULT_TTL_MS = 6 * 60 * 60 * 1000L // 6 hours
    }
}
