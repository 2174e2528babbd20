package com.pelmetix.xcore.ui.start

class StartScreenMobileHighlightMatchesRowMobileLambda51Lambda50Lambda49InlinedItemsDefault2(private val key: (Any?) -> Any, private val items: List<Any?>) :
    (Any?) -> Any {
    /**
     * Index must be a Number within items' bounds, or this throws.
     */
    override fun invoke(index: Any?): Any {
      return invoke((index as Number).toInt())
    }

    fun invoke(index: Int): Any {
      return key(items[index])
    }
  }
