/*
 * Stores one saved playback position for a movie or series episode, serializable with
 * kotlinx.serialization, and derives progress, completion, minutes left and a resume label from
 * it.
 */
package com.pelmetix.xcore.data.model

import kotlinx.serialization.Serializable

@Serializable
data class WatchProgress(
    val movieId: Int,
    val title: String,
    val streamIcon: String? = null,
    val containerExtension: String? = null,
    val positionMs: Long,
    val durationMs: Long,
    val updatedAt: Long = System.currentTimeMillis(),
    // Campos para series — con valores por defecto, opcionales al deserializar
    val isEpisode: Boolean = false,
    val seriesId: Int? = null,
    val seriesName: String? = null,
    val episodeNum: Int? = null,
    val seasonNum: Int? = null
) {
    /**
     * Zero duration gives 0; positions past the end clamp to 1.
     */
    val progressFraction: Float
        get() = if (durationMs > 0) (positionMs.toFloat() / durationMs).coerceIn(0f, 1f) else 0f

    /**
     * 57 of 60 minutes gives exactly 0.95, so it counts as finished.
     */
    val isFinished: Boolean get() = progressFraction >= 0.95f

    /**
     * Integer division rounds down, so 90000 ms left gives 1.
     */
    val remainingMinutes: Int get() = ((durationMs - positionMs).coerceAtLeast(0L) / 60_000).toInt()

    /**
     * Episodes missing either number fall back to the plain label.
     */
    val resumeLabel: String
        get() = if (isEpisode && episodeNum != null && seasonNum != null) {
            "CONTINUAR EP.$episodeNum T.$seasonNum"
        } else "CONTINUAR"
}
