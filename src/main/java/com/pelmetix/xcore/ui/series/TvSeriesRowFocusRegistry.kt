/*
 * Hands out one FocusRequester per row key, creating it on first request and reusing it
 * afterwards.
 */
package com.pelmetix.xcore.ui.series

import androidx.compose.ui.focus.FocusRequester

class TvSeriesRowFocusRegistry {
    private val firstCardByKey = mutableMapOf<String, FocusRequester>()

    fun firstCardFor(key: String): FocusRequester {
        return firstCardByKey.getOrPut(key) { FocusRequester() }
    }
}
