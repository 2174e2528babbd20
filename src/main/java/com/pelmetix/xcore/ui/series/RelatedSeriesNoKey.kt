package com.pelmetix.xcore.ui.series

// Default content type of the related series items: none.
internal object RelatedSeriesNoKey : (Any) -> Any? {
    /**
     * The argument is never read, so this one object fits any item list.
     */
    override fun invoke(item: Any) = null
}
