/*
 * Feeds each movie emitted by a flow into the view model's ensurePlotForMovie, in emission order.
 */
package com.pelmetix.xcore.ui.movies

import com.pelmetix.xcore.data.model.XtreamMovie
import kotlinx.coroutines.flow.FlowCollector

private class EnsurePlotCollector(private val viewModel: MoviesViewModel) : FlowCollector<XtreamMovie> {
    override suspend fun emit(value: XtreamMovie) {
        viewModel.ensurePlotForMovie(value)
    }
}
