/*
 * Turns a content-type lookup by index into one by item: it takes the element of items at that
 * index and applies contentType to it. An index out of range throws.
 */
package com.pelmetix.xcore.ui.series

class LoadedContentSeriesContentType(
    private val contentType: Function1<Any, Any?>,
    private val items: List<Any>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return this.contentType.invoke(this.items.get(index))
    }
}
