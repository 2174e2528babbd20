/*
 * Maps a list index to the key that key computes for the element at that index. An out-of-range
 * index throws.
 */
package com.pelmetix.xcore.ui.series

class LoadedContentSeriesKey(
    private val key: Function1<Any, Any>,
    private val items: List<Any>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return this.key.invoke(this.items.get(index))
    }
}
