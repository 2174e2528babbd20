/*
 * Binds a genre-row card's series, row index and position to the focus callback, so a call with no
 * arguments reports which card gained focus.
 */
package com.pelmetix.xcore.ui.series

import com.pelmetix.xcore.data.model.XtreamSeries

internal class SeriesGenreCardFocused(
    private val onCardFocused: (XtreamSeries, Int, Int) -> Unit,
    private val series: XtreamSeries,
    private val rowIndex: Int,
    private val index: Int
) : Function0<Unit> {
    override fun invoke() {
        this.onCardFocused.invoke(this.series, this.rowIndex, this.index)
    }
}
