/*
 * Returns null for every index after looking it up, so all items share one content type.
 */
package com.pelmetix.xcore.ui.football

import com.pelmetix.xcore.data.model.FootballMatch

class MatchRowContentType(
    private val items: List<FootballMatch>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
