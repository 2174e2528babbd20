/*
 * Holds a decoded branding reply; a missing key falls back to success true or an empty
 * BrandingDto().
 */
package com.pelmetix.xcore.data.model

import kotlinx.serialization.Serializable

@Serializable
data class BrandingResponseDto(
    val success: Boolean = true,
    val branding: BrandingDto = BrandingDto()
)
