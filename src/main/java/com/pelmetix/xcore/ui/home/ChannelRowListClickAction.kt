/*
 * Click handler bound to one row; invoking it passes the row's id and title to onChannelListClick.
 */
package com.pelmetix.xcore.ui.home

internal class ChannelRowListClickAction(
    private val onChannelListClick: (rowId: String, rowTitle: String) -> Unit,
    private val row: ChannelRow,
) : () -> Unit {
    override fun invoke() {
        onChannelListClick(row.id, row.title)
    }
}
