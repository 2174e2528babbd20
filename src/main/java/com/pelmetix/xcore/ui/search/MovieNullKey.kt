/*
 * Returns null for any argument without reading the item.
 */
package com.pelmetix.xcore.ui.search

object MovieNullKey : Function1<Any?, Any?> { override fun invoke(item: Any?): Any? = null }
