/*
 * Declares the Retrofit suspend calls for telemetry: one login call, plus heartbeat, event-batch
 * and log-batch posts. Each call sends its request object as the HTTP body.
 */
package com.pelmetix.xcore.data.api

import com.pelmetix.xcore.data.model.DnsLoginRequest
import com.pelmetix.xcore.data.model.DnsLoginResponse
import com.pelmetix.xcore.data.model.EventsBatchRequest
import com.pelmetix.xcore.data.model.EventsBatchResponse
import com.pelmetix.xcore.data.model.HeartbeatRequest
import com.pelmetix.xcore.data.model.HeartbeatResponse
import com.pelmetix.xcore.data.model.LogsBatchRequest
import com.pelmetix.xcore.data.model.LogsBatchResponse
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * API de telemetria — endpoints `/api/v1/auth/dns-login`, `/api/v1/heartbeat`,
 * `/api/v1/events` e `/api/v1/logs`.
 */
interface TelemetryApi {

    /**
     * This is the only call here without an Authorization header, so only the request body is
     * sent.
     */
    @POST("api/v1/auth/dns-login")
    suspend fun dnsLogin(@Body body: DnsLoginRequest): DnsLoginResponse

    /**
     * The authorization string is used as the header value exactly as given, so any scheme prefix
     * must already be part of it.
     */
    @POST("api/v1/heartbeat")
    suspend fun heartbeat(
        @Header("Authorization") authorization: String,
        @Body body: HeartbeatRequest,
    ): HeartbeatResponse

    /**
     * Sends a whole batch of events in one POST, with the same header rule as heartbeat.
     */
    @POST("api/v1/events")
    suspend fun postEvents(
        @Header("Authorization") authorization: String,
        @Body body: EventsBatchRequest,
    ): EventsBatchResponse

    /**
     * Log batches follow the same pattern: caller-supplied header plus one batch body.
     */
    @POST("api/v1/logs")
    suspend fun postLogs(
        @Header("Authorization") authorization: String,
        @Body body: LogsBatchRequest,
    ): LogsBatchResponse
}
