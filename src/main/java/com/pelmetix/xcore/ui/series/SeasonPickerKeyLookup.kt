/*
 * Turns a key function over season numbers into one over list indexes by applying it to items at
 * that index.
 */
package com.pelmetix.xcore.ui.series

class SeasonPickerKeyLookup(
    private val key: (Int) -> Any,
    private val items: List<Int>,
) : Function1<Int, Any> {

    override fun invoke(
        index: Int,
    ): Any = key(items[index])
}
