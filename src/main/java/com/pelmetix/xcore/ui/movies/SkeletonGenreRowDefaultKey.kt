/*
 * Key function giving null for any item passed to it.
 */
package com.pelmetix.xcore.ui.movies

object SkeletonGenreRowDefaultKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?) = null
}
