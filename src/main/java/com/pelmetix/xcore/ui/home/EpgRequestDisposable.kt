/*
 * Effect cleanup that cancels the view model's EPG requests when the effect is disposed.
 */
package com.pelmetix.xcore.ui.home

import androidx.compose.runtime.DisposableEffectResult

class EpgRequestDisposable(
    private val viewModel: HomeViewModel,
) : DisposableEffectResult {
    override fun dispose() {
        viewModel.cancelEpgRequests()
    }
}
