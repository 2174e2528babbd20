package com.pelmetix.xcore.ui.channel

// Default content type for list items: none.
object ProgramListNullContentType : (Any?) -> Nothing? {
    /**
     * Returns null for every item, so all items share one content type.
     */
    override operator fun invoke(item: Any?): Nothing? = null
}
