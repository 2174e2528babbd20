/*
 * Returns null for any argument, and the item passed in is never read.
 */
package com.pelmetix.xcore.ui.search

object LiveChannelNullKey : Function1<Any?, Any?> { override fun invoke(item: Any?): Any? = null }
