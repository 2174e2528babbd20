/*
 * Writes each match a flow emits into a Compose state, so the latest value replaces the previous
 * one.
 */
package com.pelmetix.xcore.ui.football

import androidx.compose.runtime.MutableState

import com.pelmetix.xcore.data.model.FootballMatch

import kotlinx.coroutines.flow.FlowCollector

class HeroMatchCollector(
    private val heroMatchState: MutableState<FootballMatch?>,
) : FlowCollector<FootballMatch> {
    override suspend fun emit(value: FootballMatch) {
        heroMatchState.value = value
    }
}
