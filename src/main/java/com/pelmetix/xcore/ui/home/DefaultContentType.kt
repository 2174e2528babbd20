/*
 * Provides one shared function object that returns null for every input, null included.
 */
package com.pelmetix.xcore.ui.home

object DefaultContentType : Function1<Any?, Nothing?> {
    override fun invoke(it: Any?): Nothing? = null
}
