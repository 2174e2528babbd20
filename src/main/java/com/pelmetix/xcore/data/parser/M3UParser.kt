package com.pelmetix.xcore.data.parser

import java.io.BufferedReader

/**
 * Simple M3U/M3U8 playlist parser.
 *
 * Expected format:
 *
 * #EXTM3U
 * #EXTINF:-1 tvg-id="..." tvg-name="..." tvg-logo="..." group-title="...",Channel Name
 * http://server/path/to/stream.ts
 *
 * We mainly care about:
 * - channel name (title)
 * - stream URL
 * - optional tvg-id
 */
object M3UParser {

    data class M3UEntry(
        val channelName: String,
        val streamUrl: String,
        val tvgId: String? = null,
        val logo: String? = null,
        val groupTitle: String? = null
    )

    /**
     * Parse an M3U playlist from a BufferedReader.
     * When [liveOnly] is set, movie and series URLs are skipped.
     */
    fun parse(reader: BufferedReader, liveOnly: Boolean = false): List<M3UEntry> {
        val result = mutableListOf<M3UEntry>()

        /**
         * useLines closes the reader once every line has been read.
         */
        reader.useLines { lines ->
            var pendingInfLine: String? = null
            var pendingChannelName: String? = null
            var pendingTvgId: String? = null
            var pendingLogo: String? = null
            var pendingGroupTitle: String? = null

            lines.forEach { raw ->
                val line = raw.trim()

                // Ignore empty lines and playlist header.
                if (line.isEmpty() || line.startsWith("#EXTM3U")) return@forEach

                // #EXTINF line - info about the upcoming URL.
                if (line.startsWith("#EXTINF:")) {
                    // A second #EXTINF before any URL overwrites the first one, which is then
                    // lost.
                    pendingInfLine = line
                    pendingChannelName = extractChannelName(line)
                    pendingTvgId = extractAttribute(line, "tvg-id")
                    // Logo support
                    pendingLogo = extractAttribute(line, "tvg-logo")
                    pendingGroupTitle = extractAttribute(line, "group-title")
                    return@forEach
                }

                // Non-comment line => assume stream URL.
                if (!line.startsWith("#") && pendingInfLine != null) {
                    // Skip movie/series URLs when only live streams are wanted.
                    if (!(liveOnly && isVodUrl(line))) {
                        val entry = M3UEntry(
                            channelName = pendingChannelName ?: "",
                            streamUrl = line,
                            tvgId = pendingTvgId,
                            logo = pendingLogo,
                            groupTitle = pendingGroupTitle
                        )
                        result.add(entry)
                    }

                    // Reset pending info for next entry.
                    pendingInfLine = null
                    // Info is cleared even when a VOD URL was skipped. Without this, the next URL
                    // would reuse that info.
                    pendingChannelName = null
                    pendingTvgId = null
                    pendingLogo = null
                    pendingGroupTitle = null
                }
            }
        }

        return result
    }

    private fun isVodUrl(url: String): Boolean {
        // Matches anywhere in the URL, regardless of case, including the query string.
        return url.contains("/movie/", ignoreCase = true) ||
            url.contains("/series/", ignoreCase = true)
    }

    /**
     * Extract channel name after the first comma outside the quoted attributes of the #EXTINF line.
     */
    private fun extractChannelName(extinfLine: String): String {
        var inQuotes = false
        val commaIndex = extinfLine.indices.firstOrNull { i ->
            if (extinfLine[i] == '"') inQuotes = !inQuotes
            extinfLine[i] == ',' && !inQuotes
        } ?: -1
        // The name keeps its own commas, so "News, HD" stays whole. A trailing comma or no comma
        // gives an empty name.
        if (commaIndex == -1 || commaIndex >= extinfLine.length - 1) return ""
        return extinfLine.substring(commaIndex + 1).trim()
    }

    /**
     * Extract an attribute like tvg-id="123" from the #EXTINF line.
     */
    private fun extractAttribute(line: String, attrName: String): String? {
        val token = "$attrName=\""
        val startIdx = line.indexOf(token)
        if (startIdx == -1) return null

        val valueStart = startIdx + token.length
        // The value ends at the next double quote. The token includes the opening `="`, so
        // "tvg-id" cannot match inside "tvg-logo".
        val endIdx = line.indexOf('"', startIndex = valueStart)
        if (endIdx == -1) return null

        // Blank values become null, the same as a missing attribute.
        return line.substring(valueStart, endIdx).takeIf { it.isNotBlank() }
    }
}
