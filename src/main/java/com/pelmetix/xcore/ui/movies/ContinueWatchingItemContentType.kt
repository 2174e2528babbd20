package com.pelmetix.xcore.ui.movies

internal class ContinueWatchingItemContentType(
    private val items: List<com.pelmetix.xcore.data.model.WatchProgress>,
) : (Int) -> Any? {
    // Items share no content type; the lookup only checks the index.
    override fun invoke(index: Int): Any? {
        // Read only so an out-of-range index throws before null is returned.
        items[index]
        return null
    }
}
