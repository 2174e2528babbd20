/*
 * Turns Compose focus changes for one card into a callback with its match, row index and position.
 */
package com.pelmetix.xcore.ui.football

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState

import com.pelmetix.xcore.data.model.FootballMatch

internal class CardFocusListener(
    private val onCardFocused: (FootballMatch, Int, Int) -> Unit,
    private val match: FootballMatch,
    private val rowIndex: Int,
    private val index: Int,
    private val isFocusedState: MutableState<Boolean>,
) : (FocusState) -> Unit {
    override fun invoke(state: FocusState) {
        // Fires only when focus is gained; the shared state skips repeated focused events.
        if (state.isFocused && !isFocusedState.value) {
            onCardFocused(match, rowIndex, index)
        }
        isFocusedState.value = state.isFocused
    }
}
