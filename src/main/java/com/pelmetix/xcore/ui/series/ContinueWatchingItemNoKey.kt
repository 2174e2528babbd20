/*
 * Maps every continue-watching item to null, ignoring the item entirely.
 */
package com.pelmetix.xcore.ui.series

internal object ContinueWatchingItemNoKey : Function1<ContinueWatchingSeriesItem, Void?> {
  override fun invoke(it: ContinueWatchingSeriesItem): Void? = null
}
