package com.pelmetix.xcore.data.api

import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

/**
 * Interceptor de logging que usa BODY para respostas comuns e BASIC
 * para URLs que indicam payloads grandes.
 */
class SmartLoggingInterceptor : Interceptor {

    /** Logging completo do body, para ler respostas pequenas com seguranca. */
    private val bodyLogger = HttpLoggingInterceptor().apply {
        level = HttpLoggingInterceptor.Level.BODY
    }

    /** Logging leve, sem ler o body, para manter a leitura do response streaming. */
    private val basicLogger = HttpLoggingInterceptor().apply {
        level = HttpLoggingInterceptor.Level.BASIC
    }

    /**
     * Marcadores de payload grande. Quando a URL contem algum destes, usa BASIC.
     */
    private val largePayloadMarkers = listOf(
        "/get.php",
        "/movie/",
        "/live/",
        "/series/",
        "xmltv.php",
        "action=get_vod_streams",
        "action=get_series",
        "action=get_live_streams",
        "action=get_vod_categories",
        "action=get_series_categories",
        "action=get_live_categories",
        "action=get_vod_info",
        "action=get_series_info",
        "action=get_simple_data_table"
    )

    override fun intercept(chain: Interceptor.Chain): Response {
        val url = chain.request().url.toString()
        // This is a plain substring match on the full URL, query included, so the "action="
        // markers match query strings and any path containing a marker also matches.
        val isLargePayload = largePayloadMarkers.any { url.contains(it) }
        
        // BODY buffers the whole response to log it, while BASIC logs only the request line and
        // status and leaves the body stream unread.
        return if (isLargePayload) {
            basicLogger.intercept(chain)
        } else {
            bodyLogger.intercept(chain)
        }
    }
}
