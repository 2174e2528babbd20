package com.pelmetix.xcore.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so an empty JSON object decodes to a DTO with no client data and
 * hasCustomColor false.
 */
@Serializable
data class BrandingDto(
    @SerialName("client_name") val clientName: String? = null,

    @SerialName("logo_url") val logoUrl: String? = null,
    @SerialName("service_description") val serviceDescription: String? = null,
    @SerialName("primary_color_hex") val primaryColorHex: String = Branding.DEFAULT_PRIMARY_COLOR_HEX,
    @SerialName("has_custom_color") val hasCustomColor: Boolean = false,
    @SerialName("support_whatsapp") val supportWhatsapp: String? = null,
    @SerialName("support_whatsapp_url") val supportWhatsappUrl: String? = null,
    @SerialName("support_whatsapp_display") val supportWhatsappDisplay: String? = null
) {
    // Blank values are treated as missing.
    fun toDomain() = Branding(
        clientName = clientName,
        logoUrl = logoUrl?.takeIf { it.isNotBlank() },
        serviceDescription = serviceDescription?.takeIf { it.isNotBlank() },
        primaryColorHex = primaryColorHex.takeIf { it.isNotBlank() } ?: Branding.DEFAULT_PRIMARY_COLOR_HEX, // Fallback if blank
        hasCustomColor = hasCustomColor,
        supportWhatsapp = supportWhatsapp?.takeIf { it.isNotBlank() },
        supportWhatsappUrl = supportWhatsappUrl?.takeIf { it.isNotBlank() },
        supportWhatsappDisplay = supportWhatsappDisplay?.takeIf { it.isNotBlank() }
    )
}
