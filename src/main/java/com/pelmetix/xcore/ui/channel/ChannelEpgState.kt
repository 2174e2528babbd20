/*
 * Holds the schedule screen's state for one channel: load flag, channel identity, fetched programs
 * and error text, plus two values recomputed from them on every read.
 */
package com.pelmetix.xcore.ui.channel

import com.pelmetix.xcore.data.model.EpgProgram

// ── State ─────────────────────────────────────────────────────────────────────

data class ChannelEpgState(
    val isLoading: Boolean = true,
    val channelName: String = "",
    val streamId: Int = 0,
    val programs: List<EpgProgram> = emptyList(),
    val errorMessage: String? = null,
) {
    /**
     * Empty only once loading ended without error, so a pending load or a failure never counts as
     * empty.
     */
    val isEmpty: Boolean get() = !isLoading && programs.isEmpty() && errorMessage == null
    val currentIndex: Int get() {
        val now = System.currentTimeMillis()
        // Spans are half-open [start, end), so at now=100 a program 40–100 does not match, a
        // program 100–160 does, and -1 comes back when none matches.
        return programs.indexOfFirst { p -> now < p.endEpoch && p.startEpoch <= now }
    }
}
