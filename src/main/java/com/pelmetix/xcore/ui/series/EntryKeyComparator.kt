/*
 * Orders map entries by key, read as nullable Int, so null keys sort before any number.
 */
package com.pelmetix.xcore.ui.series

import kotlin.comparisons.compareValues

internal class EntryKeyComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        val m1 = o1 as Map.Entry<*, *>
        val m2 = o2 as Map.Entry<*, *>

        return compareValues(m1.key as Int?, m2.key as Int?)
    }
}
