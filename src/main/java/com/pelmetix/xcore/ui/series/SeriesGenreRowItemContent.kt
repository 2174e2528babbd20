/*
 * Renders one slot of a series genre row, either as a placeholder card or as a TV series card. The
 * card variant attaches the row's focus requester to the first slot only, and keeps its click and
 * focus handlers in remembered objects keyed on the series, row and index.
 */
package com.pelmetix.xcore.ui.series

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import com.pelmetix.xcore.data.model.XtreamSeries

/**
 * Each element of items must be an Int at a valid index, or the cast in invoke throws.
 */
class SeriesGenreRowItemContent(private val items: List<Any?>) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The item is read as a number but not used; every slot shows the same placeholder card.
        @Suppress("UNUSED_VARIABLE")
        val item = items[index] as Int
        SkeletonSeriesCardMobile()
    }
}

internal class SeriesGenreRowCardItemContent(
    private val items: List<XtreamSeries>,
    private val myFirstCardFocus: FocusRequester,
    private val onSeriesClick: (Int, String) -> Unit,
    private val onCardFocused: (XtreamSeries, Int, Int) -> Unit,
    private val rowIndex: Int
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val s = items[index]
        // Only index 0 gets myFirstCardFocus; for example, index 3 gets a plain Modifier.
        val isFirstCard = index == 0
        // Handlers are rebuilt only when their keys change, so recomposing with the same series
        // and position reuses the same instances.
        SeriesCardTv(
            series = s,
            modifier = if (isFirstCard) Modifier.focusRequester(myFirstCardFocus) else Modifier,
            onClick = remember(onSeriesClick, s) { SeriesGenreSeriesClick(onSeriesClick, s) },
            onFocused = remember(onCardFocused, s, rowIndex, index) { SeriesGenreCardFocused(onCardFocused, s, rowIndex, index) }
        )
    }
}
