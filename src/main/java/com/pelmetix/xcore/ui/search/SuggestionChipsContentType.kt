package com.pelmetix.xcore.ui.search

/** Default content type for suggestion chips: none. */
internal object SuggestionChipsContentType : (String) -> Any? {
    /**
     * Returns null for every chip, so all chips share one content type.
     */
    override fun invoke(chip: String): Any? {
        return null
    }
}
