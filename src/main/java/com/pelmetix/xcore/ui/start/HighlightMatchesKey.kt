/*
 * Adapts a per-item key function to index lookups for lazy-list keys, reading the item at that
 * index.
 */
package com.pelmetix.xcore.ui.start

class HighlightMatchesKey(private val key: (Any?) -> Any, private val items: List<Any?>) :
    (Int) -> Any {
    /**
     * Index must lie within items' bounds, or this throws.
     */
    override fun invoke(index: Int): Any {
      return key(items[index])
    }
  }
