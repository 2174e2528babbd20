package com.pelmetix.xcore.ui.movies

import androidx.compose.ui.focus.FocusRequester

/**
 * Holds stable [FocusRequester] instances for category row navigation,
 * created lazily per row key.
 */
class RowFocusRegistry {

    /** Row key → requester for the title of that row */
    val titleFocusByKey: MutableMap<String, FocusRequester> = mutableMapOf()

    /** Row key → requester for the first card of that row */
    val firstCardFocusByKey: MutableMap<String, FocusRequester> = mutableMapOf()

    /**
     * Repeated calls with the same key return the same requester for as long as this registry
     * lives. Entries are never removed.
     */
    fun titleFor(key: String): FocusRequester =
        titleFocusByKey.getOrPut(key) { FocusRequester() }

    fun firstCardFor(key: String): FocusRequester =
        firstCardFocusByKey.getOrPut(key) { FocusRequester() }
}
