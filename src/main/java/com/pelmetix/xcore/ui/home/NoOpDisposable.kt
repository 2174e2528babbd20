/*
 * Effect result for effects that need no cleanup; dispose does nothing.
 */
package com.pelmetix.xcore.ui.home

import androidx.compose.runtime.DisposableEffectResult

class NoOpDisposable : DisposableEffectResult {
    override fun dispose() = Unit
}
