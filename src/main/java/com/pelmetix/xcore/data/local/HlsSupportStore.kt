package com.pelmetix.xcore.data.local

import android.content.Context
import android.content.SharedPreferences

/**
 * Remembers hosts known to lack HLS support.
 *
 * Blank hosts are never recorded and never reported as lacking HLS.
 */
class HlsSupportStore(context: Context) {

    companion object {
        private const val PREF_NAME = "hls_support"
    }

    private val prefs: SharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)

    /** True when [host] has been recorded as lacking HLS support. */
    fun lacksHls(host: String): Boolean {
        if (host.isBlank()) return false
        // Absent keys read as false, so unrecorded hosts count as supporting HLS.
        return prefs.getBoolean(key(host), false)
    }

    /** Records that [host] lacks HLS support. */
    fun markNoHls(host: String) {
        if (host.isBlank()) return
        // apply() updates the in-memory value at once and writes to disk asynchronously.
        prefs.edit().putBoolean(key(host), true).apply()
    }

    /** Clears the record for [host]. */
    fun clear(host: String) {
        if (host.isBlank()) return
        prefs.edit().remove(key(host)).apply()
    }

    /**
     * The host is used verbatim, so "Example.com" and "example.com" are separate entries.
     */
    private fun key(host: String) = "no_hls_$host"
}
