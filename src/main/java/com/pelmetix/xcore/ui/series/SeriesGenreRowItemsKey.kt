package com.pelmetix.xcore.ui.series

// Maps an item index of the skeleton genre row to the key of that item.
class SeriesGenreRowItemsKey(
    private val key: (item: Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        // Index must lie within items, so the row's item count has to match items.size.
        return key.invoke(items[index])
    }
}
