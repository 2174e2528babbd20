package com.pelmetix.xcore.ui.movies

import androidx.compose.ui.focus.FocusRequester

/**
 * Registro de [FocusRequester] para la primera tarjeta de cada fila,
 * creados bajo demanda por clave de fila.
 */
class TvRowFocusRegistry {
    private val firstCardByKey: MutableMap<String, FocusRequester> = mutableMapOf()

    /**
     * The same key always yields the same requester. Entries are never removed.
     */
    fun firstCardFor(key: String): FocusRequester =
        firstCardByKey.getOrPut(key) { FocusRequester() }
}
