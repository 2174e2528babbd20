package com.pelmetix.xcore.ui.home

internal class ChannelCardContentTypeLambda(
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? {
        // Reading items[i] makes an out-of-range index throw instead of returning null.
        items[i]
        // All cards share the same (null) content type.
        return null
    }
}
