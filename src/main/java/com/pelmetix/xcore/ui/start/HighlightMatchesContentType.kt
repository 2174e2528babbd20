/*
 * Adapts a per-item content-type function to index lookups for a lazy list, reading the item at
 * that index.
 */
package com.pelmetix.xcore.ui.start

class HighlightMatchesContentType(private val contentType: (Any?) -> Any?, private val items: List<Any?>) :
    (Int) -> Any? {
    /**
     * Index must lie within items' bounds, or this throws.
     */
    override fun invoke(index: Int): Any? {
      return contentType(items[index])
    }
  }
