package com.pelmetix.xcore.ui.channel

// Maps an item index to the content type of the item at that position.
class ProgramListContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * An index outside items throws rather than returning null.
     */
    override operator fun invoke(index: Int): Any? = contentType(items[index])
}
