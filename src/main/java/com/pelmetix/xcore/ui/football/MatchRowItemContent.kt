/*
 * Renders one match card in a lazy row and wires focus and click handling around it. The first
 * card carries the row's focus requester, so focus can be moved into the row from outside. Each
 * card reports focus gains through a remembered CardFocusListener and clicks through a remembered
 * CardClickAction.
 */
package com.pelmetix.xcore.ui.football

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged

import com.pelmetix.xcore.data.model.FootballMatch

class MatchRowItemContent(
    private val items: List<FootballMatch>,
    private val firstCardFocus: FocusRequester,
    private val onCardFocused: (FootballMatch, Int, Int) -> Unit,
    private val rowIndex: Int,
    private val onMatchClick: (FootballMatch) -> Unit,
) {
    @Composable
    fun Content(scope: LazyItemScope, index: Int) {
        val match = items[index]
        val isFirstItem = index == 0

        val cardModifier = if (isFirstItem) Modifier.focusRequester(firstCardFocus) else Modifier

        // Holds whether this card was focused at the last change, so the listener reports only
        // moves into focus.
        val focusChangedState = remember { mutableStateOf(false) }
        val onFocusChanged = remember(onCardFocused, match, rowIndex, index) {
            CardFocusListener(onCardFocused, match, rowIndex, index, focusChangedState)
        }

        val focusModifier = cardModifier.onFocusChanged(onFocusChanged)

        Box(modifier = focusModifier) {
            // Keyed on the callback and match, so the card keeps the same click action across
            // recompositions.
            val onClick = remember(onMatchClick, match) {
                CardClickAction(onMatchClick, match)
            }

            MatchCard(
                match = match,
                modifier = Modifier,
                onClick = onClick,
            )
        }
    }
}
