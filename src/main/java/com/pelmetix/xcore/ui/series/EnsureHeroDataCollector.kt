/*
 * Adapts SeriesViewModel into a FlowCollector, so each XtreamSeries a flow emits is handed to
 * ensureHeroDataForSeries as it arrives.
 */
package com.pelmetix.xcore.ui.series

import com.pelmetix.xcore.data.model.XtreamSeries

import kotlinx.coroutines.flow.FlowCollector

class EnsureHeroDataCollector(
    private val viewModel: SeriesViewModel,
) : FlowCollector<XtreamSeries> {
    override suspend fun emit(value: XtreamSeries) {
        viewModel.ensureHeroDataForSeries(value)
    }
}
