/*
 * Orders elements that are map entries by their Int keys, in ascending order, using compareValues.
 * Any element that is not a Map.Entry with an Int key throws ClassCastException.
 */
package com.pelmetix.xcore.ui.series

class PlayEpisodeSortComparator<T> : Comparator<T> {

    override fun compare(
        left: T,
        right: T,
    ): Int = compareValues(
        (left as Map.Entry<*, *>).key as Int,
        (right as Map.Entry<*, *>).key as Int,
    )
}
