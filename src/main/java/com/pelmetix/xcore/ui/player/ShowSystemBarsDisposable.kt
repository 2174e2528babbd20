/*
 * Shows the system bars again when the player effect is disposed, using the given view to build
 * the insets controller.
 */
package com.pelmetix.xcore.ui.player

import android.app.Activity
import android.view.View
import androidx.compose.runtime.DisposableEffectResult
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

class ShowSystemBarsDisposable(
    private val activity: Activity?,
    private val view: View,
) : DisposableEffectResult {
    override fun dispose() {
        // With no activity or window there are no bars to show, so it returns early.
        val window = activity?.window ?: return
        WindowInsetsControllerCompat(window, view).show(WindowInsetsCompat.Type.systemBars())
    }
}
