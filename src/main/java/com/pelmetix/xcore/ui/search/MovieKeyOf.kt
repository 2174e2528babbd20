/*
 * Maps an index to key applied to the movie at that position.
 */
package com.pelmetix.xcore.ui.search

import com.pelmetix.xcore.data.model.XtreamMovie

class MovieKeyOf(private val key: (XtreamMovie) -> Any?, private val items: List<XtreamMovie>) : Function1<Int, Any?> { override fun invoke(index: Int): Any? = key(items[index]) }
