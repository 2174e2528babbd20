package com.pelmetix.xcore.ui.movies

import com.pelmetix.xcore.data.model.XtreamMovie
import kotlinx.coroutines.flow.FlowCollector

/**
 * The next movie is not collected until ensurePlotForMovie returns.
 */
class PlotEnsuringCollector(private val viewModel: MoviesViewModel) :
    FlowCollector<XtreamMovie> {
    override suspend fun emit(value: XtreamMovie) {
        // Ensure the plot is fetched for each emitted movie.
        viewModel.ensurePlotForMovie(value)
    }
}
