/*
 * Caches one FocusRequester per key, creating it on first lookup and returning that instance
 * afterwards.
 */
package com.pelmetix.xcore.ui.start

import androidx.compose.ui.focus.FocusRequester

class TvStartRowFocusRegistry {
  private val firstCardByKey = mutableMapOf<String, FocusRequester>()

  fun firstCardFor(key: String): FocusRequester = firstCardByKey.getOrPut(key) { FocusRequester() }
}
