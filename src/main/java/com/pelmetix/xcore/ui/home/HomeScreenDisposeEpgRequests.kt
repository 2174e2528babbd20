/*
 * Effect cleanup that cancels the view model's pending EPG requests when the effect leaves
 * composition.
 */
package com.pelmetix.xcore.ui.home

import androidx.compose.runtime.DisposableEffectResult

class HomeScreenDisposeEpgRequests(
    private val viewModel: HomeViewModel,
) : DisposableEffectResult {
    override fun dispose() {
        viewModel.cancelEpgRequests()
    }
}
