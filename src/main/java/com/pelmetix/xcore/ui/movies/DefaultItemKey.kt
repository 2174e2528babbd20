/*
 * Key function that returns null for every movie it receives.
 */
package com.pelmetix.xcore.ui.movies

import com.pelmetix.xcore.data.model.XtreamMovie

class DefaultItemKey : (XtreamMovie) -> Any? {
    override fun invoke(it: XtreamMovie): Any? = null
}
