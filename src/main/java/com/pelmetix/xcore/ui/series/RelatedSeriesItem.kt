/*
 * Renders the related series at a lazy-list index as a TV card, passing on unchanged the click
 * callback, which takes the series and an optional selected season.
 */
package com.pelmetix.xcore.ui.series

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.pelmetix.xcore.data.model.XtreamSeries

internal class RelatedSeriesItem(
    private val items: List<XtreamSeries>,
    private val onSeriesClick: (XtreamSeries, selectedSeason: Int?) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val series = items[index]

        RelatedSeriesCardTv(series, onSeriesClick)
    }
}
