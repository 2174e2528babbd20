/*
 * Holds the current branding in a StateFlow that starts as Branding.DEFAULT. bootFromCache
 * replaces it with the stored copy, and refresh fetches, saves and then publishes the server copy.
 * A failure in either one leaves the previous value in place.
 */
package com.pelmetix.xcore.data.repository

import android.util.Log
import com.pelmetix.xcore.data.api.BrandingApi
import com.pelmetix.xcore.data.local.BrandingStore
import com.pelmetix.xcore.data.model.Branding
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Branding do cliente: o último salvo no [BrandingStore] ao iniciar, e o do servidor após
 * [refresh]. Falhas de rede mantêm o branding atual.
 */
class BrandingRepository(
    private val brandingApi: BrandingApi,
    private val brandingStore: BrandingStore,
) {
    private val _branding = MutableStateFlow(Branding.DEFAULT)
    val branding: StateFlow<Branding> = _branding.asStateFlow()

    suspend fun bootFromCache() {
        try {
            // A null from the store means nothing has been saved yet, so the current value stays.
            brandingStore.getBranding()?.let { _branding.value = it }
        } catch (e: Exception) {
            Log.w(TAG, "Falha ao ler branding salvo: ${e.message}")
        }
    }

    suspend fun refresh(dnsCode: String) {
        try {
            val branding = brandingApi.fetchBranding(dnsCode).branding.toDomain()
            // Saving happens before publishing. If saveBranding throws, the fetched branding is
            // dropped and the flow keeps its old value.
            brandingStore.saveBranding(branding, dnsCode)
            _branding.value = branding
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.w(TAG, "Falha ao atualizar branding: ${e.message}")
        }
    }

    companion object {
        private const val TAG = "BrandingRepository"
    }
}
