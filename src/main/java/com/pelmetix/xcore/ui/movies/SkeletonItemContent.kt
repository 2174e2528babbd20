/*
 * Draws one skeleton placeholder card per lazy-list index; the item at that index must be a
 * Number, else the cast throws.
 */
package com.pelmetix.xcore.ui.movies

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class SkeletonItemContent(
    private val items: List<Any?>,
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
                        (items[index] as Number).toInt()
                        SkeletonCardTv()

    }

}
