package com.pelmetix.xcore.ui.series

import androidx.compose.runtime.MutableState

import com.pelmetix.xcore.data.model.XtreamSeries

import kotlinx.coroutines.flow.FlowCollector

private class HeroSeriesCollector(
    private val heroSeriesState: MutableState<XtreamSeries?>,
) : FlowCollector<XtreamSeries?> {
    /**
     * Each emission, null included, replaces the state value, so the latest one wins.
     */
    override suspend fun emit(value: XtreamSeries?) {
        heroSeriesState.value = value
    }
}
