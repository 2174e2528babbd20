/*
 * Turns a content-type function over season numbers into one over list indexes by looking up the
 * season in items.
 */
package com.pelmetix.xcore.ui.series

class SeasonPickerContentTypeLookup(
    private val contentType: (Int) -> Any?,
    private val items: List<Int>,
) : Function1<Int, Any?> {

    override fun invoke(
        index: Int,
    ): Any? = contentType(items[index])
}
