/*
 * A click action that captures one season and forwards it to onSeasonSelected each time it is
 * invoked.
 */
package com.pelmetix.xcore.ui.series

internal class SeasonSelectAction(
    private val onSeasonSelected: (Int) -> Unit,
    private val season: Int,
) : Function0<Unit> {

    override fun invoke() {
        selectSeason()
    }

    /**
     * invoke delegates here, so calling either one has the same effect.
     */
    fun selectSeason() {
        onSeasonSelected(season)
    }
}
