/*
 * Maps a list position to the key of its ChannelRow, so the index must exist in items.
 */
package com.pelmetix.xcore.ui.home

class ItemKeyLookup(
    private val key: (ChannelRow) -> Any,
    private val items: List<ChannelRow>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items[index])
}
