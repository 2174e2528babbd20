/*
 * Maps an index to contentType applied to the movie at that position of items.
 */
package com.pelmetix.xcore.ui.search

import com.pelmetix.xcore.data.model.XtreamMovie

class MovieContentTypeOf(private val contentType: (XtreamMovie) -> Any?, private val items: List<XtreamMovie>) : Function1<Int, Any?> { override fun invoke(index: Int): Any? = contentType(items[index]) }
