/*
 * Returns null for any argument and ignores the item it is given.
 */
package com.pelmetix.xcore.ui.search

object EmptyStateNullKey : Function1<Any?, Any?> { override fun invoke(item: Any?): Any? = null }
