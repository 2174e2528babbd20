package com.pelmetix.xcore.data.repository

import android.util.Log

import com.pelmetix.xcore.data.api.TelemetryApi
import com.pelmetix.xcore.data.local.DeviceTokenStore
import com.pelmetix.xcore.data.local.TelemetryDao
import com.pelmetix.xcore.data.local.TelemetryEntity
import com.pelmetix.xcore.data.model.DnsLoginRequest
import com.pelmetix.xcore.data.model.DnsLoginResponse
import com.pelmetix.xcore.data.model.EventEntry
import com.pelmetix.xcore.data.model.EventsBatchRequest
import com.pelmetix.xcore.data.model.HeartbeatRequest
import com.pelmetix.xcore.data.model.LogEntry
import com.pelmetix.xcore.data.model.LogsBatchRequest
import com.pelmetix.xcore.util.DeviceInfoProvider

import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

import retrofit2.HttpException

/**
 * Cliente de telemetria.
 *
 * Faz 5 coisas:
 *  1. Heartbeat periódico         (a cada 30s)
 *  2. Fila de eventos em lote     (a cada 15s ou imediato se a fila crescer)
 *  3. Fila de logs em lote        (a cada 15s ou imediato em error/crash)
 *  4. Registro de device (dnsLogin) — chamado na ativação
 *  5. Persistência via DAO
 *
 * REGRAS DE OURO:
 *  - NUNCA deve entrar em loop (try/catch amplo, sem retries cegos)
 *  - NUNCA deve travar a UI (tudo em CoroutineScope próprio, IO dispatcher)
 *  - Sem token de acesso? Falha silenciosa
 *  - Fila limitada (MAX 5000) — antigos são descartados em overflow
 *  - Throttle de flush: 15s OU imediato em severity crítica (error/crash)
 *
 * Uso típico:
 * ```
 * telemetry.start()                       // no App.onCreate
 * telemetry.registerDeviceWithCode("ABC-123")  // na tela de ativação
 * telemetry.event("user.signup", mapOf("plan" to "basic"))
 * telemetry.error("auth", "Falha ao salvar", throwable = e)
 * telemetry.crash(throwable)              // em UncaughtExceptionHandler
 * ```
 */
class TelemetryClient(
    private val telemetryApi: TelemetryApi,
    private val telemetryDao: TelemetryDao,
    private val deviceTokenStore: DeviceTokenStore,
    private val deviceInfoProvider: DeviceInfoProvider,
) {
    /**
     * SupervisorJob keeps one failed child from cancelling the scope, so the loops and later
     * event()/log() calls keep running.
     */
    private val clientScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * ignoreUnknownKeys and isLenient let stored payloads and server error bodies decode even when
     * they carry extra fields.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        isLenient = true
        explicitNulls = false
    }

    /**
     * The literal 'Z' suffix is only true because the zone is forced to UTC; without that line
     * local time would be stamped as UTC. Locale.US keeps the digits ASCII on any device locale.
     */
    private val iso8601: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }

    private var heartbeatJob: Job? = null
    private var eventsFlushJob: Job? = null
    private var logsFlushJob: Job? = null

    private val eventsFlushMutex = Mutex()
    private val logsFlushMutex = Mutex()

    // ============================================================
    // Lifecycle
    // ============================================================

    fun start() {
        // Only the heartbeat job is checked. A second start() while it runs returns without
        // launching duplicate loops.
        if (heartbeatJob?.isActive == true) return

        heartbeatJob = clientScope.launch {
            while (true) {
                // The catch sits inside the loop so one failure never ends it. delay stays outside
                // the try, so cancellation from stop() ends the loop there.
                try { sendHeartbeat() } catch (e: Exception) {
                    Log.d(TAG, "Heartbeat falhou (ignorado): ${e.message}")
                }
                delay(HEARTBEAT_INTERVAL_MS)
            }
        }

        eventsFlushJob = clientScope.launch {
            while (true) {
                try { flushEvents() } catch (e: Exception) {
                    Log.d(TAG, "Flush events falhou (ignorado): ${e.message}")
                }
                delay(EVENTS_FLUSH_INTERVAL_MS)
            }
        }

        logsFlushJob = clientScope.launch {
            while (true) {
                try { flushLogs() } catch (e: Exception) {
                    Log.d(TAG, "Flush logs falhou (ignorado): ${e.message}")
                }
                delay(LOGS_FLUSH_INTERVAL_MS)
            }
        }
    }

    /**
     * Only the loops are cancelled. clientScope stays alive, so start() can relaunch them and
     * event()/log() keep queueing.
     */
    fun stop() {
        heartbeatJob?.cancel()
        eventsFlushJob?.cancel()
        logsFlushJob?.cancel()
        heartbeatJob = null
        eventsFlushJob = null
        logsFlushJob = null
    }

    /**
     * Apaga toda a fila de telemetria pendente E o device token salvo.
     *
     * Use no logout. Garante que:
     *  1. Eventos/logs pendentes da sessão antiga não "vazam" para o próximo login.
     *  2. O próximo login força uma nova validação via `dnsLogin`.
     *
     * Não chama o servidor — é operação puramente local. Falhas são silenciosas
     * (try/catch interno), nunca bloqueia o logout.
     */
    fun clearOnLogout() {
        // This runs in the background and returns before anything is deleted. The queue is cleared
        // before the token.
        clientScope.launch {
            try {
                telemetryDao.deleteAll()
                deviceTokenStore.clear()
            } catch (_: Exception) {}
        }
    }

    // ============================================================
    // Registro de device — chamado uma vez na ativação
    // ============================================================

    /**
     * Registra o device no servidor com o código de licença. Persiste o
     * access token e o id do device.
     *
     * @throws DeviceRegistrationException Mapeado para a UI mostrar mensagem amigável
     */
    @Throws(DeviceRegistrationException::class)
    suspend fun registerDeviceWithCode(code: String) {
        val uuid = ensureDeviceUuid()
        val info = deviceInfoProvider.collect()

        val response: DnsLoginResponse = try {
            telemetryApi.dnsLogin(
                DnsLoginRequest(
                    code,
                    uuid,
                    info.deviceName,
                    info.platform,
                    info.appVersion,
                    info.osVersion,
                    info.deviceModel,
                )
            )
        } catch (e: HttpException) {
            // The code from the error body takes priority over the HTTP status in the mapping
            // below.
            val errorCode = extractErrorCode(e)
            Log.w(TAG, "dnsLogin HttpException code=${e.code()} errorCode=$errorCode")
            throw mapErrorCodeToException(errorCode, e.code(), e)
        } catch (e: IOException) {
            Log.w(TAG, "dnsLogin IOException: ${e.message}")
            throw DeviceRegistrationException.Network(
                "Sem conexão com o servidor de validação. Verifique sua internet.",
                e
            )
        } catch (e: Exception) {
            Log.w(TAG, "dnsLogin erro inesperado: ${e.message}")
            throw DeviceRegistrationException.Unknown(
                "Erro ao validar dispositivo. Tente novamente.",
                e
            )
        }

        val token = response.accessToken
        val device = response.device
        // A 2xx body with success=false or a missing token or device is still a failure. Passing
        // 200 sends unknown codes to the Unknown branch, e.g. "(código 200)".
        if (!response.success || token == null || device == null) {
            val errCode = response.error?.code
            val errMsg = response.error?.message ?: "resposta sem token"
            Log.w(TAG, "dnsLogin success=false code=$errCode message=$errMsg")
            throw mapErrorCodeToException(errCode, 200, null)
        }

        // The token and device id are saved only after every check above has passed.
        deviceTokenStore.save(token, device.id)
        Log.d(TAG, "Device registrado, id=${device.id}")
    }

    /**
     * Extrai o campo `error.code` do envelope JSON do servidor.
     * Retorna null se não conseguir parsear.
     */
    private fun extractErrorCode(e: HttpException): String? {
        return try {
            // errorBody().string() consumes the body, so it is read only this once. A missing or
            // unparsable body gives null.
            val raw = e.response()?.errorBody()?.string() ?: return null
            val root = json.parseToJsonElement(raw) as? JsonObject ?: return null
            ((root["error"] as? JsonObject)?.get("code") as? JsonPrimitive)?.content
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Mapeia o código de erro do servidor para uma exceção tipada.
     */
    private fun mapErrorCodeToException(
        code: String?,
        httpStatus: Int,
        cause: Throwable?,
    ): DeviceRegistrationException {
        // A known server code wins over the HTTP status. Otherwise 4xx maps to InvalidCode, 5xx to
        // Network, and anything else to Unknown.
        return when (code) {
            "CODE_INVALID" -> DeviceRegistrationException.InvalidCode(
                "Código inválido. Verifique e tente novamente.",
                cause
            )
            "LIMIT_REACHED" -> DeviceRegistrationException.LimitReached(
                "Limite de dispositivos atingido. Contate o suporte para liberar.",
                cause
            )
            "NO_ACTIVE_PLAN" -> DeviceRegistrationException.NoActivePlan(
                "Serviço suspenso. Contate o suporte.",
                cause
            )
            "DNS_NO_OWNER" -> DeviceRegistrationException.NoOwner(
                "Este código está em manutenção. Contate o suporte.",
                cause
            )
            else -> when {
                httpStatus in 400..499 -> DeviceRegistrationException.InvalidCode(
                    "Código rejeitado pelo servidor. Verifique e tente novamente.",
                    cause
                )
                httpStatus in 500..599 -> DeviceRegistrationException.Network(
                    "Servidor de validação fora do ar. Tente em alguns minutos.",
                    cause
                )
                else -> DeviceRegistrationException.Unknown(
                    "Erro ao validar dispositivo (código $httpStatus).",
                    cause
                )
            }
        }
    }

    /**
     * Retorna o UUID de device salvo; se ainda não existir, salva o
     * ANDROID_ID e o retorna.
     */
    private suspend fun ensureDeviceUuid(): String {
        // The first stored UUID is always reused. ANDROID_ID is read and saved only when none is
        // stored yet.
        deviceTokenStore.getDeviceUuid()?.let { return it }
        val androidId = deviceInfoProvider.androidId()
        deviceTokenStore.saveDeviceUuid(androidId)
        return androidId
    }

    // ============================================================
    // Eventos — event()
    // ============================================================

    /**
     * Enfileira um evento de produto/negócio. Não bloqueia a UI:
     * roda em coroutine background.
     *
     * @param type Nome do evento, ex: "user.signin", "user.logout"
     * @param data Atributos arbitrários (Map<String, Any?>) — serializado em JSON
     */
    fun event(type: String, data: Map<String, Any?>? = null) {
        clientScope.launch {
            try {
                // The timestamp is taken when this coroutine runs, not at the moment event() is
                // called.
                val entry = EventEntry(type, mapToJsonElement(data), nowIso8601())
                val payload = json.encodeToString(EventEntry.serializer(), entry)
                telemetryDao.insert(TelemetryEntity(kind = KIND_EVENT, payloadJson = payload))
                // The limit is enforced after the insert, so the new row is counted.
                enforceQueueLimit()

                // The count covers only events. The 20th queued event triggers a flush without
                // waiting for the timer.
                if (telemetryDao.countByKind(KIND_EVENT) >= EVENTS_IMMEDIATE_FLUSH_THRESHOLD) {
                    try { flushEvents() } catch (_: Exception) {}
                }
            } catch (e: Exception) {
                Log.d(TAG, "event() falhou: ${e.message}")
            }
        }
    }

    // ============================================================
    // Logs — log()
    // ============================================================

    fun log(severity: String, tag: String?, message: String, throwable: Throwable? = null, context: Map<String, Any?>? = null): Job {
        return clientScope.launch {
            try {
                // The message is cut to 500 chars and the stack trace to 10,000 so one entry
                // cannot grow the stored row without bound.
                val entry = LogEntry(
                    severity,
                    tag,
                    message.take(500),
                    throwable?.stackTraceToString()?.take(10_000),
                    mapToJsonElement(context),
                    nowIso8601(),
                )
                val payload = json.encodeToString(LogEntry.serializer(), entry)
                telemetryDao.insert(TelemetryEntity(kind = KIND_LOG, payloadJson = payload))
                enforceQueueLimit()

                // error and crash flush at once whatever the count. warn and other severities wait
                // for 10 queued logs or the 15s timer.
                val isCritical = severity == SEVERITY_CRASH || severity == SEVERITY_ERROR
                val count = telemetryDao.countByKind(KIND_LOG)
                if (isCritical || count >= LOGS_IMMEDIATE_FLUSH_THRESHOLD) {
                    try { flushLogs() } catch (_: Exception) {}
                }
            } catch (e: Exception) {
                Log.d(TAG, "log() falhou: ${e.message}")
            }
        }
    }

    fun warn(tag: String?, message: String, throwable: Throwable? = null, context: Map<String, Any?>? = null) =
        log(SEVERITY_WARN, tag, message, throwable, context)

    fun error(tag: String?, message: String, throwable: Throwable? = null, context: Map<String, Any?>? = null) =
        log(SEVERITY_ERROR, tag, message, throwable, context)

    /**
     * Use em `Thread.UncaughtExceptionHandler` para capturar crashes.
     * Inclui stack trace (até 10K chars).
     */
    fun crash(throwable: Throwable, context: Map<String, Any?>? = null) {
        // Waits until the record is stored and its flush has run, since the process ends right
        // after the handler returns.
        runBlocking {
            log(
                severity = SEVERITY_CRASH,
                tag = "CRASH",
                message = throwable.message ?: throwable::class.java.simpleName,
                throwable = throwable,
                context = context,
            ).join()
        }
    }

    // ============================================================
    // Flush — envia fila em lote
    // ============================================================

    internal suspend fun flushEvents() {
        // One flush at a time: two running together would peek and send the same oldest rows.
        eventsFlushMutex.withLock {
            // Without an access token the rows stay queued, so nothing is sent before
            // registerDeviceWithCode has saved one.
            val token = deviceTokenStore.getAccessToken() ?: return
            val rows = telemetryDao.peekOldest(KIND_EVENT, EVENTS_BATCH_SIZE)
            if (rows.isEmpty()) return

            // Rows that fail to decode are dropped from the batch instead of failing the whole
            // flush.
            val entries = rows.mapNotNull { row ->
                try { json.decodeFromString(EventEntry.serializer(), row.payloadJson) } catch (_: Exception) { null }
            }
            // Rows are deleted here only when none of them decode. When some decode, the success
            // path below deletes every peeked id, so undecodable rows leave the queue together
            // with the batch.
            if (entries.isEmpty()) {
                // Linhas corrompidas → descarta
                telemetryDao.deleteByIds(rows.map { it.id })
                return
            }

            try {
                val resp = telemetryApi.postEvents(bearer(token), EventsBatchRequest(entries))
                // When success is false the rows are kept, and the next flush resends the same
                // oldest batch.
                if (resp.success) {
                    telemetryDao.deleteByIds(rows.map { it.id })
                }
            } catch (e: Exception) {
                Log.d(TAG, "postEvents falhou: ${e.message}")
                // mantém na fila; tentará de novo no próximo flush
            }
        }
    }

    internal suspend fun flushLogs() {
        logsFlushMutex.withLock {
            val token = deviceTokenStore.getAccessToken() ?: return
            val rows = telemetryDao.peekOldest(KIND_LOG, LOGS_BATCH_SIZE)
            if (rows.isEmpty()) return

            val entries = rows.mapNotNull { row ->
                try { json.decodeFromString(LogEntry.serializer(), row.payloadJson) } catch (_: Exception) { null }
            }
            if (entries.isEmpty()) {
                telemetryDao.deleteByIds(rows.map { it.id })
                return
            }

            try {
                val resp = telemetryApi.postLogs(bearer(token), LogsBatchRequest(entries))
                if (resp.success) {
                    telemetryDao.deleteByIds(rows.map { it.id })
                }
            } catch (e: Exception) {
                Log.d(TAG, "postLogs falhou: ${e.message}")
            }
        }
    }

    private suspend fun sendHeartbeat() {
        val token = deviceTokenStore.getAccessToken() ?: return
        val info = deviceInfoProvider.collect()
        try {
            telemetryApi.heartbeat(
                bearer(token),
                HeartbeatRequest(info.appVersion)
            )
        } catch (e: Exception) {
            Log.d(TAG, "heartbeat falhou: ${e.message}")
        }
    }

    // ============================================================
    // Helpers
    // ============================================================

    private fun bearer(token: String) = "Bearer $token"

    private fun nowIso8601(): String = synchronized(iso8601) { iso8601.format(Date()) }

    private fun mapToJsonElement(map: Map<String, Any?>?): JsonElement? {
        // A null or empty map becomes null, and with explicitNulls = false the field is left out
        // of the encoded payload.
        if (map.isNullOrEmpty()) return null
        // Mantém esta função simples e segura — converte tipos primitivos Kotlin
        return JsonObject(map.mapValues { anyToJsonElement(it.value) })
    }

    /**
     * Only String, Boolean, Int, Long, Float and Double keep their JSON type. Everything else,
     * including nested maps, lists and Short, becomes its toString() text.
     */
    private fun anyToJsonElement(v: Any?): JsonElement = when (v) {
        null -> JsonNull
        is String -> JsonPrimitive(v)
        is Boolean -> JsonPrimitive(v)
        is Int, is Long, is Float, is Double -> JsonPrimitive(v as Number)
        else -> JsonPrimitive(v.toString())
    }

    private suspend fun enforceQueueLimit() {
        try {
            val total = telemetryDao.totalCount()
            // The limit counts events and logs together. Example: at 5001 rows, 1000 are removed
            // through deleteOldest, leaving 4001.
            if (total > MAX_QUEUE_SIZE) {
                telemetryDao.deleteOldest(QUEUE_DRAIN_AMOUNT)
            }
        } catch (_: Exception) { }
    }

    companion object {
        private const val TAG = "TelemetryClient"

        const val SEVERITY_DEBUG = "debug"
        const val SEVERITY_INFO = "info"
        const val SEVERITY_WARN = "warn"
        const val SEVERITY_ERROR = "error"
        const val SEVERITY_CRASH = "crash"

        const val KIND_EVENT = "event"
        const val KIND_LOG = "log"

        // Throttle
        private const val HEARTBEAT_INTERVAL_MS = 30_000L
        private const val EVENTS_FLUSH_INTERVAL_MS = 15_000L
        private const val LOGS_FLUSH_INTERVAL_MS = 15_000L

        // Flush imediato se a fila crescer muito antes do timer
        private const val EVENTS_IMMEDIATE_FLUSH_THRESHOLD = 20
        private const val LOGS_IMMEDIATE_FLUSH_THRESHOLD = 10

        /**
         * A flush sends at most this many rows. Example: 120 queued events need three flushes.
         */
        private const val EVENTS_BATCH_SIZE = 50
        private const val LOGS_BATCH_SIZE = 30

        // Limites de fila
        private const val MAX_QUEUE_SIZE = 5000
        /**
         * Dropping 1000 rows at once means the limit check does not trigger again on every insert
         * just above 5000.
         */
        private const val QUEUE_DRAIN_AMOUNT = 1000
    }
}
