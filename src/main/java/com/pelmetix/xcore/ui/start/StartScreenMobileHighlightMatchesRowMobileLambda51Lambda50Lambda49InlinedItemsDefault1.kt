package com.pelmetix.xcore.ui.start

/**
 * Maps every item, including null, to null without reading it.
 */
object StartScreenMobileHighlightMatchesRowMobileLambda51Lambda50Lambda49InlinedItemsDefault1 : (Any?) -> Void? {
    override fun invoke(item: Any?) = null
}
