/*
 * Declares the Retrofit endpoints for DNS code validation, activation, account info, the DNS
 * server list, health, version check, heartbeat and logout.
 */
package com.pelmetix.xcore.data.api

import com.pelmetix.xcore.data.model.AuthActivateRequest
import com.pelmetix.xcore.data.model.AuthActivateResponse
import com.pelmetix.xcore.data.model.DnsCodeRequest
import com.pelmetix.xcore.data.model.DnsCodeResponse
import com.pelmetix.xcore.data.model.DnsServerDto
import com.pelmetix.xcore.data.model.MeResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface XCoreApi {
    
    @POST("api/v1/auth/dns-code")
    suspend fun validateDnsCode(@Body request: DnsCodeRequest): DnsCodeResponse
    
    @POST("api/v1/auth/activate")
    suspend fun activate(@Body request: AuthActivateRequest): AuthActivateResponse
    
    /**
     * No header or parameter is declared here, so the request carries nothing beyond what the
     * client itself adds.
     */
    @GET("api/v1/me")
    suspend fun me(): MeResponse
    
    @GET("api/v1/dns")
    suspend fun listDns(): List<DnsServerDto>
    
    /**
     * Returns an untyped map, so callers must read keys and cast values themselves.
     */
    @GET("api/v1/health")
    suspend fun health(): Map<String, Any>
    
    /**
     * Same path as AppVersionApi.getLatestVersion, but without a Response wrapper, so a non-2xx
     * reply throws instead of being returned.
     */
    @GET("api/v1/app-version")
    suspend fun checkAppVersion(
        @Query("current_version_code") currentVersionCode: Int
    ): Map<String, Any>
    
    /**
     * Same path as TelemetryApi.heartbeat, but this version sends no body and no Authorization
     * header.
     */
    @POST("api/v1/heartbeat")
    suspend fun heartbeat(): Map<String, Any>
    
    @POST("api/v1/logout")
    suspend fun logout(): Map<String, Any>
}
