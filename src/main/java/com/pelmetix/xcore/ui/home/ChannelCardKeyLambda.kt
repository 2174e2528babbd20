/*
 * Builds each card's lazy-list key by passing the index and its item to key.
 */
package com.pelmetix.xcore.ui.home

internal class ChannelCardKeyLambda(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(i: Int): Any {
        return key(i, items[i])
    }
}
