/*
 * Maps remote and keyboard key presses to player actions for a Compose key handler. Only KeyDown
 * events are handled. Media keys always act, while the D-pad and Enter keys act only when
 * controlsVisible is false, so the visible controls keep focus navigation. Returning true consumes
 * the event, and false lets it reach other handlers.
 */
package com.pelmetix.xcore.ui.player

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

class MoviePlayerKeyHandler(
    private val togglePlayPause: () -> Unit,
    private val seekBack10: () -> Unit,
    private val seekForward10: () -> Unit,
    private val viewModel: MoviePlayerViewModel,
    private val prevEpisode: () -> Unit,
    private val nextEpisode: () -> Unit,
    private val controlsVisible: MutableState<Boolean>,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Ignoring KeyUp keeps each press from firing its action twice.
        if (event.type != KeyEventType.KeyDown) return false
        when (event.key) {
            Key.MediaPlayPause, Key.MediaPlay, Key.MediaPause -> {
                togglePlayPause()
                return true
            }
            Key.MediaRewind -> {
                seekBack10()
                return true
            }
            Key.MediaFastForward -> {
                seekForward10()
                return true
            }
            Key.MediaPrevious, Key.MediaSkipBackward -> {
                // The key is consumed even when there is no previous episode, so it does nothing
                // instead of reaching other handlers.
                if (viewModel.hasPrevious()) prevEpisode()
                return true
            }
            Key.MediaNext, Key.MediaSkipForward -> {
                // Like the previous-episode case, the key is consumed even when there is no next
                // episode.
                if (viewModel.hasNext()) nextEpisode()
                return true
            }
            else -> Unit
        }
        // Teclas direcionais só atuam com os controles ocultos
        if (!controlsVisible.value) {
            when (event.key) {
                Key.DirectionCenter, Key.Enter -> {
                    togglePlayPause()
                    return true
                }
                Key.DirectionLeft -> {
                    seekBack10()
                    return true
                }
                Key.DirectionRight -> {
                    seekForward10()
                    return true
                }
                // Up or down only reveals the controls; once controlsVisible is true, later D-pad
                // presses skip this block.
                Key.DirectionUp, Key.DirectionDown -> {
                    controlsVisible.value = true
                    return true
                }
                else -> Unit
            }
        }
        // Reached for unmapped keys, and for D-pad keys while the controls are visible.
        return false
    }
}
