package com.pelmetix.xcore.ui.series

// Maps a list index to the content type of the item at that index.
internal class ContinueWatchingItemContentType(
  private val contentType: Function1<ContinueWatchingSeriesItem, Any?>,
  private val items: List<ContinueWatchingSeriesItem>,
) : Function1<Int, Any?> {
  /**
   * The index must lie within items; a null content type is allowed.
   */
  override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}

class ContinueWatchingItemIndexedContentType(
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        // The lookup throws for an out-of-range index. The content type is always null.
        this.items.get(index)
        return null
    }
}
