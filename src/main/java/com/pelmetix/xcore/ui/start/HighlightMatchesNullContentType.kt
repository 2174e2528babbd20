/*
 * Lets every lazy item share one content type, the null one.
 */
package com.pelmetix.xcore.ui.start

/**
 * Maps every item, including null, to null without reading it.
 */
object HighlightMatchesNullContentType : (Any?) -> Void? {
    override fun invoke(item: Any?) = null
}
