package com.pelmetix.xcore.ui.start

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

object ComposableSingletonsStartScreenTv {
    /**
     * A shared list item that shows the TV loading row.
     */
    internal val lambda_1447035672: @Composable LazyItemScope.() -> Unit =
        { MatchesLoadingRowTv() }
}
