package com.pelmetix.xcore.ui.series

// Default content type of the season items: none.
internal object SeasonNoKey : (Any) -> Any? {
    /**
     * The argument is never read, so this one object fits any item list.
     */
    override fun invoke(item: Any) = null
}
