/*
 * Binds one continue-watching card's series, row index and position to the focus callback, so the
 * card can report which card gained focus through a call that takes no arguments.
 */
package com.pelmetix.xcore.ui.series

import com.pelmetix.xcore.data.model.XtreamSeries

internal class ContinueWatchingCardFocused(
    private val onCardFocused: (XtreamSeries, Int, Int) -> Unit,
    private val item: ContinueWatchingSeriesItem,
    private val rowIndex: Int,
    private val index: Int
) : Function0<Unit> {
    override fun invoke() {
        this.onCardFocused.invoke(this.item.series, this.rowIndex, this.index)
    }
}
