/*
 * Returns a null key for every item, whatever its value.
 */
package com.pelmetix.xcore.ui.series

internal object SkeletonGenreRowNoKey : (Int) -> Any? {
    override fun invoke(item: Int): Any? = null
}
