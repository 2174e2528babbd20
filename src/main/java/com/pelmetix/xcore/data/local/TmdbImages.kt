/*
 * Holds optional poster, backdrop and overview strings as a serializable value.
 */
package com.pelmetix.xcore.data.local

import kotlinx.serialization.Serializable

/**
 * Null defaults let decoding succeed when any field is absent.
 */
@Serializable
data class TmdbImages(
    val posterUrl: String? = null,
    val backdropUrl: String? = null,
    val overview: String? = null
)
