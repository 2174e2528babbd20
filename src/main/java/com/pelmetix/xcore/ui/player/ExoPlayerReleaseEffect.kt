/*
 * Releases the ExoPlayer when the Compose effect that returned this object is disposed, catching
 * any exception from release.
 */
package com.pelmetix.xcore.ui.player

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

class ExoPlayerReleaseEffect(private val exoPlayer: ExoPlayer) : DisposableEffectResult {

    override fun dispose() {
        try {
            exoPlayer.release()
        } catch (e: Exception) {
        }
    }
}
