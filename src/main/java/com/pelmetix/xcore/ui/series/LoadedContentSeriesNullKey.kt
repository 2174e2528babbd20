/*
 * Returns null for every input, so all items map to the same null result.
 */
package com.pelmetix.xcore.ui.series

object LoadedContentSeriesNullKey : Function1<Any?, Void?> {
    override fun invoke(item: Any?): Void? {
        return null
    }
}
