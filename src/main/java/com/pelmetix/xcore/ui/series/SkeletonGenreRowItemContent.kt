/*
 * Renders a SkeletonSeriesCardTv for any position; the items lookup throws when the index is
 * outside items.
 */
package com.pelmetix.xcore.ui.series

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class SkeletonGenreRowItemContent(
    private val items: List<Int>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        items[index]
        SkeletonSeriesCardTv()
    }
}
