package com.pelmetix.xcore.data.model

import kotlinx.serialization.Serializable

/**
 * Corpo de erro do painel: `{"success":false,"error":{...}}`.
 *
 * Ambos os campos têm default, então um corpo sem `error` ainda é decodificado.
 */
@Serializable
data class PanelErrorResponse(
    val success: Boolean = false,
    val error: PanelErrorBody? = null,
)
