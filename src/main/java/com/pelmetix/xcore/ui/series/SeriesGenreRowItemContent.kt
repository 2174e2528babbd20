package com.pelmetix.xcore.ui.series

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * Every item must be a non-null Int: the cast in invoke throws ClassCastException on anything
 * else.
 */
class SeriesGenreRowItemContent(private val items: List<Any?>) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The item is read as a number but not used; every slot shows the same placeholder card.
        @Suppress("UNUSED_VARIABLE")
        val item = items[index] as Int
        SkeletonSeriesCardMobile()
    }
}
