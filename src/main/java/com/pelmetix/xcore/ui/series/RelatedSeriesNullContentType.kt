/*
 * A content-type function that returns null for every series, whatever the input.
 */
package com.pelmetix.xcore.ui.series

import com.pelmetix.xcore.data.model.XtreamSeries

object RelatedSeriesNullContentType : Function1<XtreamSeries, Void?> {

    override fun invoke(
        item: XtreamSeries,
    ): Void? = null
}
