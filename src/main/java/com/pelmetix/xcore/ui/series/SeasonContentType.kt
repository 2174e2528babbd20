/*
 * Maps a season index to the content type computed for that season number.
 */
package com.pelmetix.xcore.ui.series

internal class SeasonContentType(
    private val contentType: (item: Int) -> Any?,
    private val items: List<Int>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
