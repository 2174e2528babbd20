/*
 * Makes a lazy-list key for each index from the index and its match.
 */
package com.pelmetix.xcore.ui.football

import com.pelmetix.xcore.data.model.FootballMatch

class MatchRowKey(
    private val key: (Int, FootballMatch) -> Any,
    private val items: List<FootballMatch>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
