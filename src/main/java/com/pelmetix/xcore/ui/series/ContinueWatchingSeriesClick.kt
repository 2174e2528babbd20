/*
 * Binds a continue-watching item to the click callback and passes that item's series id and name
 * when it is invoked with no arguments.
 */
package com.pelmetix.xcore.ui.series

internal class ContinueWatchingSeriesClick(
    private val onSeriesClick: (Int, String) -> Unit,
    private val item: ContinueWatchingSeriesItem
) : Function0<Unit> {
    override fun invoke() {
        this.onSeriesClick.invoke(this.item.series.seriesId, this.item.series.name)
    }
}
