package com.pelmetix.xcore.ui.movies

import androidx.compose.runtime.MutableState
import com.pelmetix.xcore.data.model.XtreamMovie
import kotlinx.coroutines.flow.FlowCollector

/**
 * Each emission overwrites the hero state; this collector never writes null.
 */
private class HeroMovieCollector(private val heroMovie: MutableState<XtreamMovie?>) : FlowCollector<XtreamMovie> {
    override suspend fun emit(value: XtreamMovie) {
        heroMovie.value = value
    }
}
