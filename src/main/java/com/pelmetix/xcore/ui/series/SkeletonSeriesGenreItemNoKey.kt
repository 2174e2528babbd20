/*
 * Maps any value, null included, to null without reading it.
 */
package com.pelmetix.xcore.ui.series

internal object SkeletonSeriesGenreItemNoKey : Function1<Any?, Void?> {
  override fun invoke(it: Any?): Void? = null
}
