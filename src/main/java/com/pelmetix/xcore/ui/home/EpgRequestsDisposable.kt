package com.pelmetix.xcore.ui.home

import androidx.compose.runtime.DisposableEffectResult

/** Cancels the view model's pending EPG requests when the effect is disposed. */
class EpgRequestsDisposable(private val viewModel: HomeViewModel) : DisposableEffectResult {
    /**
     * Runs when the effect leaves composition or restarts, stopping pending EPG requests.
     */
    override fun dispose() {
        viewModel.cancelEpgRequests()
    }
}
