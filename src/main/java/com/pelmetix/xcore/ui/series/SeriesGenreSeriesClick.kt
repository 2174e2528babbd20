/*
 * Passes a series' id and name to the series-click callback when it is invoked without arguments,
 * so a card can take a plain click handler.
 */
package com.pelmetix.xcore.ui.series

import com.pelmetix.xcore.data.model.XtreamSeries

internal class SeriesGenreSeriesClick(
    private val onSeriesClick: (Int, String) -> Unit,
    private val series: XtreamSeries
) : Function0<Unit> {
    override fun invoke() {
        this.onSeriesClick.invoke(this.series.seriesId, this.series.name)
    }
}
