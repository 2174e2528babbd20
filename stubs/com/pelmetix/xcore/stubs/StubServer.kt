package com.pelmetix.xcore.stubs

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import java.io.File
import java.net.InetAddress
import java.util.concurrent.TimeUnit

/**
 * Shared base of the stand-ins for the outside servers: a MockWebServer on loopback whose
 * routing is the subclass's [answer], with its data read from a JSON file under stubs/data
 * (folder set by the system property xcore.stubs.data).
 */
abstract class StubServer(private val dataFile: String) : Dispatcher() {

    private val server = MockWebServer()

    val url: String get() = server.url("/").toString()

    val requestCount: Int get() = server.requestCount

    val data: JsonObject by lazy { Json.parseToJsonElement(dataText()).jsonObject }

    /** How long each answer waits before its headers go out (a test sets it for a slow server). */
    @Volatile var delayMs = 0L

    fun start() {
        server.dispatcher = this
        server.start(InetAddress.getLoopbackAddress(), 0)
    }

    fun stop() = server.shutdown()

    protected open fun dataText(): String = dataFile(dataFile).readText()

    abstract fun answer(request: RecordedRequest): MockResponse

    override fun dispatch(request: RecordedRequest): MockResponse =
        try {
            answer(request)
        } catch (e: Exception) {
            json(500, error("SERVER_ERROR", e.toString()))
        }.setHeadersDelay(delayMs, TimeUnit.MILLISECONDS)

    companion object {
        fun dataFile(name: String): File =
            File(System.getProperty("xcore.stubs.data") ?: "stubs/data", name)

        fun json(code: Int, body: JsonElement): MockResponse =
            MockResponse().setResponseCode(code)
                .setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(body.toString())

        fun file(file: File, contentType: String): MockResponse =
            MockResponse().setHeader("Content-Type", contentType)
                .setBody(Buffer().write(file.readBytes()))

        fun notFound(): MockResponse = json(404, error("NOT_FOUND", "Não encontrado"))

        fun error(code: String, message: String): JsonObject = buildJsonObject {
            put("success", false)
            putJsonObject("error") { put("code", code); put("message", message) }
        }
    }
}
