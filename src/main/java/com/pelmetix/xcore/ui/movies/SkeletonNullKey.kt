/*
 * Function object that returns null for every item, whatever its type.
 */
package com.pelmetix.xcore.ui.movies

object SkeletonNullKey : (Any?) -> Any? {
    override fun invoke(item: Any?) = null
}
