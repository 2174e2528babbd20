package com.pelmetix.xcore.ui.movies

internal class GenreItemContentType(
    private val items: List<com.pelmetix.xcore.data.model.XtreamMovie>,
) : (Int) -> Any? {
    // Items share no content type; the lookup only checks the index.
    override fun invoke(index: Int): Any? {
        // Read only so an out-of-range index throws, as with the key.
        items[index]
        return null
    }
}
