/*
 * Keeps one branding record in a preferences DataStore, one key per field, and stores the DNS code
 * it was saved for in the dns_code key. That key also marks whether a record exists: if it is
 * absent, getBranding returns null and observeBranding emits Branding.DEFAULT. saveBranding writes
 * every field in a single edit. clearBranding wipes every key, so the store reads as empty again.
 */
package com.pelmetix.xcore.data.local

import android.content.Context
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.pelmetix.xcore.data.model.Branding
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * The top-level delegate gives one DataStore per process for the branding_prefs file, which
 * DataStore needs; a second instance on the same file would fail.
 */
private val Context.brandingDataStore by preferencesDataStore(name = "branding_prefs")

/**
 * Persists [Branding] on-device in the `branding_prefs` DataStore, keyed to the
 * DNS code it was saved for.
 */
class BrandingStore(private val context: Context) {

    // These key names are the stored format, so renaming one leaves its existing value unread.
    companion object {
        private val KEY_DNS_CODE = stringPreferencesKey("dns_code")
        private val KEY_CLIENT_NAME = stringPreferencesKey("client_name")
        private val KEY_LOGO_URL = stringPreferencesKey("logo_url")
        private val KEY_SERVICE_DESCRIPTION = stringPreferencesKey("service_description")
        private val KEY_PRIMARY_COLOR_HEX = stringPreferencesKey("primary_color_hex")
        private val KEY_HAS_CUSTOM_COLOR = booleanPreferencesKey("has_custom_color")
        private val KEY_SUPPORT_WHATSAPP = stringPreferencesKey("support_whatsapp")
        private val KEY_SUPPORT_WHATSAPP_URL = stringPreferencesKey("support_whatsapp_url")
        private val KEY_SUPPORT_WHATSAPP_DISPLAY = stringPreferencesKey("support_whatsapp_display")
    }

    /**
     * Persist [branding] for [dnsCode]. Optional fields that are null or blank are
     * REMOVED from the store; the colour/flag keys always get a value.
     */
    suspend fun saveBranding(branding: Branding, dnsCode: String) {
        // Because all keys change in one edit transaction, readers see either the old record or
        // the new one, never a mix.
        context.brandingDataStore.edit { prefs ->
            prefs[KEY_DNS_CODE] = dnsCode
            prefs[KEY_PRIMARY_COLOR_HEX] = branding.primaryColorHex
            prefs[KEY_HAS_CUSTOM_COLOR] = branding.hasCustomColor
            // Removing absent fields stops a previous record's value from carrying over; for
            // example, an old logoUrl would otherwise survive a save whose logoUrl is null.
            putOrRemove(prefs, KEY_CLIENT_NAME, branding.clientName)
            putOrRemove(prefs, KEY_LOGO_URL, branding.logoUrl)
            putOrRemove(prefs, KEY_SERVICE_DESCRIPTION, branding.serviceDescription)
            putOrRemove(prefs, KEY_SUPPORT_WHATSAPP, branding.supportWhatsapp)
            putOrRemove(prefs, KEY_SUPPORT_WHATSAPP_URL, branding.supportWhatsappUrl)
            putOrRemove(prefs, KEY_SUPPORT_WHATSAPP_DISPLAY, branding.supportWhatsappDisplay)
        }
    }

    private fun putOrRemove(
        prefs: MutablePreferences,
        key: Preferences.Key<String>,
        value: String?,
    ) {
        // A whitespace-only value such as "  " counts as missing, so reads return null for it
        // rather than a blank string.
        if (value.isNullOrBlank()) prefs.remove(key) else prefs[key] = value
    }

    suspend fun getBranding(): Branding? {
        // first() takes one snapshot of the current data and does not keep collecting.
        val prefs = context.brandingDataStore.data.first()
        // No cached DNS code means nothing has been saved yet.
        if (prefs[KEY_DNS_CODE] == null) return null
        // A missing colour falls back to Branding.DEFAULT_PRIMARY_COLOR_HEX and a missing flag to
        // false; the other fields stay null when absent.
        return Branding(
            clientName = prefs[KEY_CLIENT_NAME],
            logoUrl = prefs[KEY_LOGO_URL],
            serviceDescription = prefs[KEY_SERVICE_DESCRIPTION],
            primaryColorHex = prefs[KEY_PRIMARY_COLOR_HEX] ?: Branding.DEFAULT_PRIMARY_COLOR_HEX,
            hasCustomColor = prefs[KEY_HAS_CUSTOM_COLOR] ?: false,
            supportWhatsapp = prefs[KEY_SUPPORT_WHATSAPP],
            supportWhatsappUrl = prefs[KEY_SUPPORT_WHATSAPP_URL],
            supportWhatsappDisplay = prefs[KEY_SUPPORT_WHATSAPP_DISPLAY],
        )
    }

    // Null before any save and after clearBranding.
    suspend fun getCachedDnsCode(): String? = context.brandingDataStore.data.first()[KEY_DNS_CODE]

    /** Reactive view of the stored branding, or [Branding.DEFAULT] when none is cached. */
    fun observeBranding(): Flow<Branding> = context.brandingDataStore.data.map { prefs ->
        if (prefs[KEY_DNS_CODE] != null) {
            // This field mapping is the same as in getBranding, so a new field must be added in
            // both places.
            Branding(
                clientName = prefs[KEY_CLIENT_NAME],
                logoUrl = prefs[KEY_LOGO_URL],
                serviceDescription = prefs[KEY_SERVICE_DESCRIPTION],
                primaryColorHex = prefs[KEY_PRIMARY_COLOR_HEX] ?: Branding.DEFAULT_PRIMARY_COLOR_HEX,
                hasCustomColor = prefs[KEY_HAS_CUSTOM_COLOR] ?: false,
                supportWhatsapp = prefs[KEY_SUPPORT_WHATSAPP],
                supportWhatsappUrl = prefs[KEY_SUPPORT_WHATSAPP_URL],
                supportWhatsappDisplay = prefs[KEY_SUPPORT_WHATSAPP_DISPLAY],
            )
        } else Branding.DEFAULT
    }

    // This also removes dns_code, so afterwards getBranding returns null and observeBranding emits
    // Branding.DEFAULT.
    suspend fun clearBranding() {
        context.brandingDataStore.edit { it.clear() }
    }
}
