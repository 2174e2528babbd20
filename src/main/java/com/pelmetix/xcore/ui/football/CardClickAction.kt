/*
 * Binds one match to a click callback, giving a no-argument action for a card.
 */
package com.pelmetix.xcore.ui.football

import com.pelmetix.xcore.data.model.FootballMatch

internal class CardClickAction(
    private val onMatchClick: (FootballMatch) -> Unit,
    private val match: FootballMatch,
) : () -> Unit {
    override fun invoke() {
        onMatchClick(match)
    }
}
