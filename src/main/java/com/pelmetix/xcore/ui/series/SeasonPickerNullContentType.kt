/*
 * A content-type function that returns null for every season number.
 */
package com.pelmetix.xcore.ui.series

object SeasonPickerNullContentType : Function1<Int, Void?> {

    override fun invoke(
        item: Int,
    ): Void? = null
}
