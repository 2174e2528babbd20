package com.pelmetix.xcore.ui.series

import com.pelmetix.xcore.data.model.XtreamSeries

/**
 * A helper data class to hold the specific data needed for each category's hero section.
 */
data class SeriesCategoryHeroData(
    val series: XtreamSeries,
    val backdrop: String?,
    val overview: String,
    val seasons: Int?
)
