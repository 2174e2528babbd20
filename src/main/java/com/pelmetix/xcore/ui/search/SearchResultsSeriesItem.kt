/*
 * Renders the series at index i as a poster card whose click runs onSeriesClick through
 * SeriesClickAction.
 */
package com.pelmetix.xcore.ui.search

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.pelmetix.xcore.data.model.XtreamSeries

internal class SearchResultsSeriesItem(
    private val items: List<XtreamSeries>,
    private val onSeriesClick: (Int, String) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        i: Int,
    ) {
        val series = items[i]
        // Keyed on callback and series, so the action object is recreated only when either changes
        // across recompositions.
        val onClick = remember(onSeriesClick, series) { SeriesClickAction(onSeriesClick, series) }
        MoviePosterCard(
            title = series.name,
            posterUrl = series.cover,
            rating = series.rating,
            onClick = onClick,
        )
    }
}
