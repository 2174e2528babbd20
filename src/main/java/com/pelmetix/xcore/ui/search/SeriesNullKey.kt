/*
 * Ignores its argument and returns null on every call.
 */
package com.pelmetix.xcore.ui.search

object SeriesNullKey : Function1<Any?, Any?> { override fun invoke(item: Any?): Any? = null }
