/*
 * Renders the season chip at a lazy-list index and reports its season number when clicked.
 */
package com.pelmetix.xcore.ui.series

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class SeasonItem(
    private val items: List<Int>,
    private val selectedSeason: Int?,
    private val onSeasonSelected: (Int) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val season = items[index]

        SeasonChip(
            season = season,
            selected = selectedSeason == season,
            onClick = { onSeasonSelected(season) },
        )
    }
}
