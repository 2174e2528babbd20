package com.pelmetix.xcore.ui.football

import androidx.compose.ui.focus.FocusRequester

/**
 * Registro de focus para o modo mobile: FocusRequesters do título e do
 * primeiro card de cada linha, criados sob demanda por chave.
 */
class MobileRowFocusRegistry {
    /**
     * Entries are never removed, so a key keeps the same requester for the registry's lifetime.
     */
    val titleFocusByKey = mutableMapOf<String, FocusRequester>()
    val firstCardFocusByKey = mutableMapOf<String, FocusRequester>()

    /**
     * getOrPut returns the existing requester for a known key, so repeated calls target the same
     * node.
     */
    fun titleFor(key: String): FocusRequester = titleFocusByKey.getOrPut(key) { FocusRequester() }

    fun firstCardFor(key: String): FocusRequester = firstCardFocusByKey.getOrPut(key) { FocusRequester() }
}
