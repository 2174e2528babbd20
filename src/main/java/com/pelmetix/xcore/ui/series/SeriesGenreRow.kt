package com.pelmetix.xcore.ui.series

import com.pelmetix.xcore.data.model.XtreamSeries

/**
 * Row of series for one category (genre).
 * [categoryName] is the category label.
 */
data class SeriesGenreRow(
    val categoryId: String,
    val categoryName: String,
    val series: List<XtreamSeries>,
    val totalCount: Int,
    val hasMore: Boolean,
) {
    // A row without series is a placeholder.
    val isSkeleton: Boolean get() = series.isEmpty()
}
