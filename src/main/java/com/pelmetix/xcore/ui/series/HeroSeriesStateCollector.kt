/*
 * Writes each value the collected flow emits, null included, into the shared heroSeries state, so
 * its readers see the latest one.
 */
package com.pelmetix.xcore.ui.series

import androidx.compose.runtime.MutableState

import com.pelmetix.xcore.data.model.XtreamSeries

import kotlinx.coroutines.flow.FlowCollector

class HeroSeriesStateCollector(
    private val heroSeries: MutableState<XtreamSeries?>
) : FlowCollector<XtreamSeries?> {
    override suspend fun emit(value: XtreamSeries?) {
        heroSeries.value = value
    }
}
