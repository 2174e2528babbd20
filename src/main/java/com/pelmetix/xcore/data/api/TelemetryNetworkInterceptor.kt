package com.pelmetix.xcore.data.api

import com.pelmetix.xcore.data.repository.TelemetryClient
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

/**
 * Interceptor que reporta respostas HTTP com status `>= 400` e exceções de rede
 * (timeout, DNS, conexão recusada, cleartext bloqueado, etc) para o servidor
 * de telemetria.
 *
 * Não loga o corpo da resposta — só status, método, host, path e URL (com
 * parâmetros sensíveis como `username`, `password` e `token` mascarados).
 * Latência em `took_ms`.
 *
 * Adicionar via `OkHttpClient.Builder().addInterceptor(TelemetryNetworkInterceptor(telemetryClient))`.
 */
class TelemetryNetworkInterceptor(
    private val telemetryClient: TelemetryClient,
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val req = chain.request()
        // nanoTime is monotonic, so wall-clock changes do not skew took_ms. Integer division
        // truncates: 1_999_999 ns gives 1 ms.
        val startNs = System.nanoTime()

        val response: Response
        try {
            response = chain.proceed(req)
        } catch (e: IOException) {
            val tookMs = (System.nanoTime() - startNs) / 1_000_000L
            // Cancelling a call also raises an IOException, and that is not reported as a network
            // failure.
            if (!chain.call().isCanceled()) {
                reportException(req.method, req.url, tookMs, e)
            }
            // Rethrow the same exception so the caller sees the original failure; reporting is
            // only a side effect.
            throw e
        }

        // The body is not read here, so the caller can still consume it. took_ms covers the time
        // until headers arrive, not the body download.
        if (response.code >= REPORTABLE_STATUS_FLOOR) {
            val tookMs = (System.nanoTime() - startNs) / 1_000_000L
            reportHttpError(req.method, req.url, response.code, tookMs)
        }

        return response
    }

    private fun reportHttpError(method: String, url: HttpUrl, status: Int, tookMs: Long) {
        telemetryClient.error(
            tag = TAG,
            message = "HTTP $status $method ${url.encodedPath}",
            context = mapOf(
                "kind" to "http_error",
                "status" to status,
                "method" to method,
                "host" to url.host,
                "path" to url.encodedPath,
                "url" to redactUrl(url),
                "took_ms" to tookMs,
            ),
        )
    }

    private fun reportException(method: String, url: HttpUrl, tookMs: Long, throwable: Throwable) {
        telemetryClient.error(
            tag = TAG,
            message = "${throwable.javaClass.simpleName} $method ${url.encodedPath}",
            throwable = throwable,
            context = mapOf(
                "kind" to "network_exception",
                "method" to method,
                "host" to url.host,
                "path" to url.encodedPath,
                "url" to redactUrl(url),
                "took_ms" to tookMs,
                "reason" to (throwable.message ?: ""),
            ),
        )
    }

    /**
     * Reconstrói a URL substituindo os valores dos parâmetros sensíveis
     * (ver `SENSITIVE_PARAMS`) por `***` antes de enviar ao backend.
     */
    private fun redactUrl(url: HttpUrl): String {
        // Without a query there is nothing to mask.
        if (url.querySize == 0) return url.toString()
        // The whole query is dropped and rebuilt in the original key order, keeping every value of
        // repeated keys.
        val builder = url.newBuilder().query(null)
        for (key in url.queryParameterNames) {
            // The match ignores case, so "Token" or "PASSWORD" are masked too.
            val isSensitive = key.lowercase() in SENSITIVE_PARAMS
            for (value in url.queryParameterValues(key)) {
                builder.addQueryParameter(key, if (isSensitive) "***" else value)
            }
        }
        return builder.build().toString()
    }

    companion object {
        private const val TAG = "NETWORK"

        /**
         * Reporta qualquer resposta `>= 400` (4xx e 5xx).
         */
        private const val REPORTABLE_STATUS_FLOOR = 400

        /**
         * Entries must be lowercase, because keys are lowercased before lookup.
         */
        private val SENSITIVE_PARAMS = setOf("username", "password", "pass", "user", "token", "access_token")
    }
}
