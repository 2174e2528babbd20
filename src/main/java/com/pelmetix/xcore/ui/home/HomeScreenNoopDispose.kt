/*
 * Effect cleanup with nothing to release; dispose does nothing.
 */
package com.pelmetix.xcore.ui.home

import androidx.compose.runtime.DisposableEffectResult

private class HomeScreenNoopDispose : DisposableEffectResult {
    override fun dispose() = Unit
}
