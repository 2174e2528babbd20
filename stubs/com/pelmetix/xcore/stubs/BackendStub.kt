/*
 * Answers by path and method from backend.json, and anything unmatched gets notFound. needs_update
 * is true only when the published version_code is above current_version_code, where a missing or
 * non-numeric value counts as 0. Telemetry posts are kept only with a listed Bearer token.
 */
package com.pelmetix.xcore.stubs

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import java.time.Instant
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Stands in for the XCore backend (XCoreApi, TelemetryApi, BrandingApi, AppVersionApi, paths
 * api/v1/...), from stubs/data/backend.json: server codes resolved to the running Xtream stub,
 * branding per code, the published app version and its APK file, the device tokens accepted by
 * heartbeat/events/logs. auth/dns-login, the device licence check, always refuses (LIMIT_REACHED).
 * What heartbeat, events, logs and dns-login receive is kept in [received].
 */
class BackendStub(private val panelUrl: () -> String) : StubServer("backend.json") {

    data class Received(val path: String, val authorization: String?, val body: JsonElement)

    val received = CopyOnWriteArrayList<Received>()

    /** Set by a test to publish the version as a forced update. */
    @Volatile var forceUpdate = false

    fun received(path: String): List<Received> = received.filter { it.path == path }

    override fun answer(request: RecordedRequest): MockResponse {
        val url = request.requestUrl ?: return notFound()
        val path = url.encodedPath
        return when {
            path == "/api/v1/auth/dns-code" && request.method == "POST" -> dnsCode(body(request))
            path == "/api/v1/auth/dns-login" && request.method == "POST" -> {
                received += Received(path, null, body(request))
                json(403, error("LIMIT_REACHED", "Limite de dispositivos atingido"))
            }
            path == "/api/v1/branding" -> branding(url.queryParameter("dns_code"))
            path == "/api/v1/app-version" -> appVersion(url.queryParameter("current_version_code")?.toIntOrNull())
            path.startsWith("/files/") -> {
                val f = dataFile("files/" + path.substringAfterLast('/'))
                if (f.isFile) file(f, "application/vnd.android.package-archive") else notFound()
            }
            path in setOf("/api/v1/heartbeat", "/api/v1/events", "/api/v1/logs") && request.method == "POST" ->
                telemetry(path, request)
            else -> notFound()
        }
    }

    private fun body(request: RecordedRequest): JsonElement =
        request.body.readUtf8().let { if (it.isBlank()) JsonObject(emptyMap()) else Json.parseToJsonElement(it) }

    private fun dnsCode(body: JsonElement): MockResponse {
        val code = (body as? JsonObject)?.get("dns")?.jsonPrimitive?.content.orEmpty()
        if (!code.matches(Regex("\\d{8}"))) return json(422, error("CODE_INVALID", "Código deve ter 8 dígitos"))
        val entry = data["codes"]!!.jsonArray.map { it.jsonObject }
            .firstOrNull { it["code"]?.jsonPrimitive?.content == code }
            ?: return json(404, error("CODE_INVALID", "Código não encontrado"))
        return json(200, buildJsonObject {
            put("success", true)
            put("dns", buildJsonObject {
                put("id", entry["id"]!!)
                put("name", entry["name"]!!)
                put("url", panelUrl().trimEnd('/'))
                put("is_primary", entry["is_primary"] ?: JsonPrimitive(true))
            })
        })
    }

    private fun branding(code: String?): MockResponse {
        val b = data["branding"]!!.jsonObject[code ?: ""] ?: return notFound()
        return json(200, buildJsonObject { put("success", true); put("branding", b) })
    }

    private fun appVersion(current: Int?): MockResponse {
        val published = data["app_version"] as? JsonObject ?: return json(404, error("NOT_FOUND", "Nenhuma versão publicada"))
        val name = published["file"]!!.jsonPrimitive.content
        val info = JsonObject(published - "file" + ("download_url" to JsonPrimitive(url + "files/" + name)) +
            ("file_size" to JsonPrimitive(dataFile("files/$name").length())) +
            (if (forceUpdate) mapOf("force_update" to JsonPrimitive(true)) else emptyMap()))
        val newer = published["version_code"]!!.jsonPrimitive.int > (current ?: 0)
        return json(200, buildJsonObject { put("needs_update", newer); put("current", info) })
    }

    private fun telemetry(path: String, request: RecordedRequest): MockResponse {
        val auth = request.getHeader("Authorization")
        val tokens = data["device_tokens"]!!.jsonArray.map { "Bearer " + it.jsonPrimitive.content }
        if (auth !in tokens) return json(401, error("UNAUTHORIZED", "Token inválido"))
        val body = body(request)
        received += Received(path, auth, body)
        return json(200, buildJsonObject {
            put("success", true)
            when (path) {
                "/api/v1/heartbeat" -> put("last_seen_at", Instant.now().toString())
                "/api/v1/events" -> put("inserted", body.jsonObject["events"]?.jsonArray?.size ?: 0)
                else -> put("inserted", body.jsonObject["logs"]?.jsonArray?.size ?: 0)
            }
        })
    }
}
