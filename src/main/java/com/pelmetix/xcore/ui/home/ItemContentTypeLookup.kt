/*
 * Turns a per-row function into a lookup by list position, and an index outside items throws.
 */
package com.pelmetix.xcore.ui.home

class ItemContentTypeLookup(
    private val contentType: (Any) -> Any?,
    private val items: List<ChannelRow>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
