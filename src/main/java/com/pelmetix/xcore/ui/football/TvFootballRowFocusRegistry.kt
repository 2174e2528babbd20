package com.pelmetix.xcore.ui.football

import androidx.compose.ui.focus.FocusRequester

/**
 * Registro de focus do primeiro card de cada linha no modo TV, criado sob demanda por chave.
 */
class TvFootballRowFocusRegistry {
    private val firstCardByKey = mutableMapOf<String, FocusRequester>()

    /**
     * Repeated calls with one key return the same requester; entries are never removed.
     */
    fun firstCardFor(key: String): FocusRequester = firstCardByKey.getOrPut(key) { FocusRequester() }
}
