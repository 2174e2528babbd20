package com.pelmetix.xcore.ui.series

import com.pelmetix.xcore.data.model.XtreamSeries

import kotlinx.coroutines.flow.FlowCollector

private class HeroSeriesCollector(
    private val viewModel: SeriesViewModel
) : FlowCollector<XtreamSeries?> {
    /**
     * Every emitted series, null included, is handed to ensureHeroDataForSeries.
     */
    override suspend fun emit(value: XtreamSeries?) {
        viewModel.ensureHeroDataForSeries(value)
    }
}
