/*
 * Writes each movie from a collected flow, null included, into the given Compose state.
 */
package com.pelmetix.xcore.ui.movies

import androidx.compose.runtime.MutableState
import com.pelmetix.xcore.data.model.XtreamMovie
import kotlinx.coroutines.flow.FlowCollector

class HeroMovieCollector(private val heroMovie: MutableState<XtreamMovie?>) : FlowCollector<XtreamMovie?> {
    override suspend fun emit(value: XtreamMovie?) {
        heroMovie.value = value
    }
}
