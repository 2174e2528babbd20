/*
 * Holds an immutable snapshot of a movie player's loading, playback, error and next-episode
 * countdown values.
 */
package com.pelmetix.xcore.ui.player

/**
 * Defaults describe a player still loading, with no stream, zero positions and no countdown.
 */
data class MoviePlayerState(
    val isLoading: Boolean = true,
    val title: String = "",
    val streamUrl: String? = null,
    val error: String? = null,
    val isPlaying: Boolean = false,
    val isReady: Boolean = false,
    val currentPositionMs: Long = 0L,
    val durationMs: Long = 0L,
    val initialPositionMs: Long = 0L,
    val autoPlayCountdownSec: Int? = null,
    val nextEpisode: EpisodePlayerBridge.EpisodeRef? = null,
)
