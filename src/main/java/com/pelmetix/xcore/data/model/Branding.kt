package com.pelmetix.xcore.data.model

import androidx.compose.ui.graphics.Color

/**
 * Client branding, carrying the hex string and the parsed Compose [Color]
 * for the accent.
 */
data class Branding(
    val clientName: String? = null,
    val logoUrl: String? = null,
    val serviceDescription: String? = null,
    val primaryColorHex: String = DEFAULT_PRIMARY_COLOR_HEX,
    /** Whether [primaryColorHex] is a custom color rather than the default. */
    val hasCustomColor: Boolean = false,
    val supportWhatsapp: String? = null,
    val supportWhatsappUrl: String? = null,
    val supportWhatsappDisplay: String? = null,
) {
    /**
     * Reparsed on every read; an unparseable hex falls back to the default accent.
     */
    val primaryColor: Color get() = parseHexColor(primaryColorHex) ?: DEFAULT_PRIMARY_COLOR

    /**
     * clientName alone does not count as branding.
     */
    val hasAnyBranding: Boolean
        get() = !logoUrl.isNullOrBlank()
            || !serviceDescription.isNullOrBlank()
            || hasCustomColor
            || !supportWhatsapp.isNullOrBlank()

    companion object {
        const val DEFAULT_PRIMARY_COLOR_HEX = "#FFC107"
        val DEFAULT_PRIMARY_COLOR = Color(0xFFFFC107)

        val DEFAULT = Branding(
            primaryColorHex = DEFAULT_PRIMARY_COLOR_HEX,
            hasCustomColor = false,
        )

        /** Parse a "#RRGGBB" hex into a Compose [Color]. Returns null for any
         *  unrecognized format — callers fall back to the default. */
        private fun parseHexColor(hex: String): Color? {
            val trimmed = hex.trim()
            // Only the six-digit form with "#" passes; "#FFF" or "FFC107" return null.
            if (!trimmed.matches(Regex("^#[0-9A-Fa-f]{6}$"))) return null
            val rgb = trimmed.removePrefix("#").toLong(16)
            // Alpha is forced opaque: "#1E88E5" becomes 0xFF1E88E5.
            return Color((0xFF shl 24) or rgb.toInt())
        }
    }
}
