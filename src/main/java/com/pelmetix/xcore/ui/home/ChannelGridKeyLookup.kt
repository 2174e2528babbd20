package com.pelmetix.xcore.ui.home

/** Maps a grid index to the key of the item at that index. */
class ChannelGridKeyLookup(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : ((Int) -> Any?) {
    /**
     * Reads items at call time, so index must stay below items.size.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
