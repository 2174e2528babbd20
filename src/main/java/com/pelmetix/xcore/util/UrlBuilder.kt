/*
 * Builds server URLs from a host entered by the user. normalizeDns cleans the input and adds a
 * scheme; every builder starts from its result, returns null when the host is blank, and appends a
 * fixed path for the player API, the playlist endpoint, or a live or movie stream.
 */
package com.pelmetix.xcore.util

object UrlBuilder {

    fun normalizeDns(rawDns: String): String? {
        // Trims surrounding whitespace and all trailing slashes, so " host:8080// " becomes
        // "host:8080".
        val dns = rawDns.trim().trimEnd('/')

        if (dns.isBlank()) return null

        return when {
            // An existing http or https scheme in any letter case is kept as written; anything
            // else gets http prepended.
            dns.startsWith("http://", ignoreCase = true) ||
                dns.startsWith("https://", ignoreCase = true) -> dns
            else -> "http://$dns"
        }
    }

    fun buildPlayerApiUrl(dns: String): String? {
        val base = normalizeDns(dns) ?: return null
        return "$base/player_api.php"
    }

    fun buildM3uEndpointUrl(dns: String): String? {
        val base = normalizeDns(dns) ?: return null
        return "$base/get.php"
    }

    fun buildLiveStreamUrl(
        dns: String,
        username: String,
        password: String,
        streamId: Int,
        extension: String = "m3u8",
        useLivePath: Boolean = true
    ): String? {
        val base = normalizeDns(dns) ?: return null

        // With streamId 7 and the defaults this gives base/live/user/pass/7.m3u8; the other form
        // drops both the live segment and the extension.
        return if (useLivePath) {
            "$base/live/$username/$password/$streamId.$extension"
        } else {
            "$base/$username/$password/$streamId"
        }
    }

    fun buildMovieStreamUrl(
        dns: String,
        username: String,
        password: String,
        streamId: Int,
        extension: String = "mp4"
    ): String? {
        val base = normalizeDns(dns) ?: return null

        return "$base/movie/$username/$password/$streamId.$extension"
    }
}
