/*
 * Turns ExoPlayer events into Compose state and callbacks. Errors become a text message in
 * playerError, and reaching READY reports the duration and applies a one-time start seek. Ending
 * fires onPlaybackEnded, and play/pause changes go to onPlayingChanged. The caller owns the
 * hasSeekedToInitial flag and shares it here, so the start seek happens only once.
 */
package com.pelmetix.xcore.ui.player

import androidx.compose.runtime.MutableState
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

class MovieExoPlayerListener(
    private val playerError: MutableState<String?>,
    private val onDurationKnown: (Long) -> Unit,
    private val player: ExoPlayer,
    private val initialPositionMs: Long,
    private val hasSeekedToInitial: MutableState<Boolean>,
    private val onPlaybackEnded: () -> Unit,
    private val onPlayingChanged: (Boolean) -> Unit,
) : Player.Listener {
    override fun onPlayerError(error: PlaybackException) {
        // The error code name always comes first, and a null message falls back to a fixed text.
        playerError.value = "${error.errorCodeName}: ${error.message ?: "erro desconhecido"}"
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        when (playbackState) {
            Player.STATE_ENDED -> onPlaybackEnded()
            Player.STATE_READY -> {
                // Runs on every READY transition, including those after seeks or rebuffering, so
                // the callback can fire many times.
                onDurationKnown(player.duration)
                // Aplica a posição inicial apenas uma vez
                if (initialPositionMs > 0L && !hasSeekedToInitial.value) {
                    // The flag is set before seeking because seekTo can lead to another READY,
                    // which would otherwise seek again; an initialPositionMs of 0 never seeks.
                    hasSeekedToInitial.value = true
                    player.seekTo(initialPositionMs)
                }
            }
            else -> Unit
        }
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        onPlayingChanged(isPlaying)
    }
}
