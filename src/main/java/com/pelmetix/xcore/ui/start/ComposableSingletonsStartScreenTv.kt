/*
 * Holds one shared lazy-list item lambda that renders MatchesLoadingRowTv for the TV start screen.
 */
package com.pelmetix.xcore.ui.start

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

object ComposableSingletonsStartScreenTv {
    internal val matchesLoadingRow: @Composable LazyItemScope.() -> Unit =
        { MatchesLoadingRowTv() }
}
