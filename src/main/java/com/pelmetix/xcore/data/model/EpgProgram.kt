/*
 * Holds one program-guide entry whose start and end are epoch milliseconds, and derives a
 * clock-time label and a whole-minute length from them.
 */
package com.pelmetix.xcore.data.model

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

data class EpgProgram(
    val title: String,
    val description: String,
    val startEpoch: Long,
    val endEpoch: Long,
    val isNowPlaying: Boolean = false,
) {
    val timeRange: String
        get() {
            // Built on each read; formatted times follow the JVM default time zone.
            val fmt = SimpleDateFormat("HH:mm", Locale.getDefault())
            return "${fmt.format(Date(startEpoch))} - ${fmt.format(Date(endEpoch))}"
        }

    /**
     * Integer division truncates, so a 90,000 ms span gives 1 minute.
     */
    val durationMinutes: Long
        get() = (endEpoch - startEpoch) / 60000
}
