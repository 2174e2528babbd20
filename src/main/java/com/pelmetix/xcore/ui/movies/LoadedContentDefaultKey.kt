/*
 * Key function returning null for every item, whatever it is.
 */
package com.pelmetix.xcore.ui.movies

object LoadedContentDefaultKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?) = null
}
