/*
 * Sets the activity's orientation when the player effect is disposed: landscape on TV and portrait
 * otherwise, whatever the orientation was before.
 */
package com.pelmetix.xcore.ui.player

import android.app.Activity
import android.content.pm.ActivityInfo
import androidx.compose.runtime.DisposableEffectResult

class OrientationDisposable(
    private val activity: Activity?,
    private val isTv: Boolean,
) : DisposableEffectResult {
    override fun dispose() {
        // A null activity makes this a no-op.
        activity?.requestedOrientation = if (isTv) {
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        } else {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }
}
