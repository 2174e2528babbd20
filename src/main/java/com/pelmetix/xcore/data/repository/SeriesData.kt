/*
 * Holds a snapshot of series categories and series, which category ids are loaded, when it was
 * fetched and whether it is stale.
 */
package com.pelmetix.xcore.data.repository

import com.pelmetix.xcore.data.model.XtreamCategory
import com.pelmetix.xcore.data.model.XtreamSeries

data class SeriesData(
    val categories: List<XtreamCategory> = emptyList(),
    val series: List<XtreamSeries> = emptyList(),
    val loadedCategoryIds: Set<String> = emptySet(),
    val fetchedAt: Long = 0L,
    val isStale: Boolean = false
)
