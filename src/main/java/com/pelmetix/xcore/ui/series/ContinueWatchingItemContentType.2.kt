package com.pelmetix.xcore.ui.series

class ContinueWatchingItemContentType(
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        // The lookup throws for an out-of-range index. The content type is always null.
        this.items.get(index)
        return null
    }
}
