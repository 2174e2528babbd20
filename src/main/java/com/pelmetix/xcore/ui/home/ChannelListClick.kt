/*
 * Binds one channel row so a no-argument click passes its id and title to the callback.
 */
package com.pelmetix.xcore.ui.home

private class ChannelListClick(
    private val onChannelListClick: (String, String) -> Unit,
    private val row: ChannelRow,
) : () -> Unit {
    override fun invoke() {
        onChannelListClick(row.id, row.title)
    }
}
