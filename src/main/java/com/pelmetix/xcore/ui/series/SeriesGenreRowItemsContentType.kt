package com.pelmetix.xcore.ui.series

// Maps an item index of the skeleton genre row to the content type of that item.
class SeriesGenreRowItemsContentType(
    private val contentType: (item: Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Null is allowed as a content type; index must still lie within items.
        return contentType.invoke(items[index])
    }
}
