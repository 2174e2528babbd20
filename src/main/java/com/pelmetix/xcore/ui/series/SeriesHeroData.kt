/*
 * Bundles a series, backdrop string and season count, all nullable.
 */
package com.pelmetix.xcore.ui.series

import com.pelmetix.xcore.data.model.XtreamSeries

data class SeriesHeroData(
    val series: XtreamSeries?,
    val backdrop: String?,
    val seasons: Int?,
)
