/*
 * Each invoke passes the captured series' seriesId and name to onSeriesClick.
 */
package com.pelmetix.xcore.ui.search

import com.pelmetix.xcore.data.model.XtreamSeries

class SeriesClickAction(private val onSeriesClick: (Int, String) -> Unit, private val series: XtreamSeries) : Function0<Unit> { override fun invoke() = onSeriesClick(series.seriesId, series.name) }
