package com.pelmetix.xcore.data.api

import com.pelmetix.xcore.data.model.BrandingResponseDto
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * API para buscar configurações de branding do servidor
 */
interface BrandingApi {

    /**
     * Busca configurações de branding da central
     *
     * @param dnsCode Código DNS
     * @return As configurações de branding
     */
    @GET("api/v1/branding")
    suspend fun fetchBranding(@Query("dns_code") dnsCode: String): BrandingResponseDto
}
