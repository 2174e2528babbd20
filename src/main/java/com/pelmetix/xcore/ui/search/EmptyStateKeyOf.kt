/*
 * Maps an index to key applied to the string there.
 */
package com.pelmetix.xcore.ui.search

class EmptyStateKeyOf(private val key: (String) -> Any?, private val items: List<String>) : Function1<Int, Any?> { override fun invoke(index: Int): Any? = key(items[index]) }
