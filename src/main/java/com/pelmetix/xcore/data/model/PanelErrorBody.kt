package com.pelmetix.xcore.data.model

import kotlinx.serialization.Serializable

/** The panel's error body. */
@Serializable
data class PanelErrorBody(
    /** Error code. */
    val code: String,
    /** Error message. */
    val message: String,
)
