/*
 * Clears the keep-screen-on window flag when the Compose effect that returned this object is
 * disposed.
 */
package com.pelmetix.xcore.ui.player

import android.app.Activity
import android.view.WindowManager
import androidx.compose.runtime.DisposableEffectResult

class ClearWindowFlagsDisposable(
    private val activity: Activity?,
) : DisposableEffectResult {
    override fun dispose() {
        // A null activity or window makes this a no-op.
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }
}
