package com.pelmetix.xcore.ui.series

class ContinueWatchingItemKey(
    private val key: Function2<Int, Any?, Any>,
    private val items: List<Any?>
) : Function1<Int, Any> {
    /**
     * Applies the caller's key function to the index and the item at that index.
     */
    override fun invoke(index: Int): Any {
        return this.key.invoke(index, this.items.get(index))
    }
}
