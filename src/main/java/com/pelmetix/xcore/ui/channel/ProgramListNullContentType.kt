package com.pelmetix.xcore.ui.channel

// Default content type for list items: none.
object ProgramListItemsDefault1 : (Any?) -> Nothing? {
    /**
     * Returns null for every item, so all items share one content type.
     */
    override operator fun invoke(item: Any?): Nothing? = null
}
