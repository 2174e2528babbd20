/*
 * Maps an index to contentType applied to the string at that index.
 */
package com.pelmetix.xcore.ui.search

class EmptyStateContentTypeOf(private val contentType: (String) -> Any?, private val items: List<String>) : Function1<Int, Any?> { override fun invoke(index: Int): Any? = contentType(items[index]) }
