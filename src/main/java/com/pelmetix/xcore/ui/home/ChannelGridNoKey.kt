package com.pelmetix.xcore.ui.home

/** Lambda that returns null for any item. */
object ChannelGridNoKey : (Any?) -> Any? {
    /**
     * Every item gets the same null key, so keys never distinguish items.
     */
    override fun invoke(item: Any?): Any? = null
}
