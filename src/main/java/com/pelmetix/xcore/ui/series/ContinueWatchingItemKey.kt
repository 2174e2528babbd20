package com.pelmetix.xcore.ui.series

// Maps a list index to the key of the item at that index.
internal class ContinueWatchingItemKey(
  private val key: Function1<ContinueWatchingSeriesItem, Any>,
  private val items: List<ContinueWatchingSeriesItem>,
) : Function1<Int, Any> {
  /**
   * The index must lie within items, or the lookup throws.
   */
  override fun invoke(index: Int): Any = key.invoke(items[index])
}

class ContinueWatchingItemIndexedKey(
    private val key: Function2<Int, Any?, Any>,
    private val items: List<Any?>
) : Function1<Int, Any> {
    /**
     * Applies the caller's key function to the index and the item at that index.
     */
    override fun invoke(index: Int): Any {
        return this.key.invoke(index, this.items.get(index))
    }
}
