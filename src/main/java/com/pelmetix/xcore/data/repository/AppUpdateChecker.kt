/*
 * Runs an over-the-air update flow and reports every step through one StateFlow. checkForUpdate
 * asks the version API for the newest build and leaves the state at Available, UpToDate, Idle or
 * Error. The caller then passes the chosen info to downloadUpdate, which streams the APK into an
 * updates folder, publishes Downloading snapshots, and ends in ReadyToInstall, Error, or Idle on
 * cancel. The only state kept between calls is the flow and the job captured by downloadUpdate,
 * which cancelDownload uses; dismiss and cancelDownload are the ways back to Idle.
 */
package com.pelmetix.xcore.data.repository

import android.content.Context
import android.util.Log
import com.pelmetix.xcore.data.api.AppVersionApi
import com.pelmetix.xcore.data.model.AppVersionInfo
import com.pelmetix.xcore.util.installedVersionCode
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Coordena a busca de atualizacoes do app OTA:
 *   1. Consulta o backend pela versao mais recente
 *   2. Se houver update, baixa o APK para `getExternalFilesDir(null)/updates`
 *   3. Quando o download termina, o estado vai para `ReadyToInstall`
 *
 * Com `silent=false` o estado vai para `UpToDate` quando nao ha update;
 * com `silent=true` volta para `Idle`.
 */
class AppUpdateChecker(
    private val context: Context,
    private val api: AppVersionApi,
    private val downloadClient: OkHttpClient,
    private val telemetryClient: TelemetryClient
) {
    /**
     * Each function below overwrites this value rather than merging into it, so the last writer
     * wins; for example, dismiss after Available leaves Idle.
     */
    private val _state = MutableStateFlow<AppUpdateState>(AppUpdateState.Idle)
    val state: StateFlow<AppUpdateState> = _state.asStateFlow()

    /**
     * Holds the job of the coroutine that last called downloadUpdate, which is the caller's own
     * job rather than a child, so cancelling it cancels that whole calling coroutine; only
     * cancelDownload clears it.
     */
    private var downloadJob: Job? = null

    /**
     * Checa se ha atualizacao disponivel. Atualiza o StateFlow conforme resultado.
     *
     * @param silent se true, volta para Idle em vez de UpToDate quando nao ha
     *               update. Falhas setam Error em ambos os casos.
     * @return true se um update foi encontrado e esta aguardando aceite/download
     */
    suspend fun checkForUpdate(silent: Boolean = false): Boolean = withContext(Dispatchers.IO) {
        // Checking is published before any I/O, and every path that is not cancelled replaces it
        // before returning.
        _state.value = AppUpdateState.Checking
        // versionCode deste build
        val currentVersion = context.installedVersionCode()
        Log.d(TAG, "checkForUpdate: versao atual=$currentVersion silent=$silent")
        try {
            val response = api.getLatestVersion(currentVersion)

            // A 404 means no version is published, so it counts as "nothing newer" rather than a
            // failure, and a silent check ends at Idle.
            if (response.code() == 404) {
                Log.d(TAG, "Backend retornou 404 — nenhuma versao publicada")
                if (!silent) {
                    _state.value = AppUpdateState.UpToDate
                } else {
                    _state.value = AppUpdateState.Idle
                }
                return@withContext false
            }

            // Any other non-2xx status is an Error in both silent and non-silent modes, and a
            // telemetry warning carries the status code.
            if (!response.isSuccessful) {
                val msg = "Erro HTTP ${response.code()} ao consultar versao"
                Log.w(TAG, msg)
                _state.value = AppUpdateState.Error(msg)
                telemetryClient.warn(
                    "AppUpdateChecker",
                    "update_check_http_error",
                    context = mapOf(
                        "http_code" to response.code(),
                        "version_code" to currentVersion
                    )
                )
                return@withContext false
            }

            val body = response.body()
            val info = body?.current

            // A successful response with no body or no current entry is treated as no update.
            if (body == null || info == null) {
                Log.d(TAG, "Resposta vazia/sem dados — sem atualizacao")
                if (!silent) {
                    _state.value = AppUpdateState.UpToDate
                } else {
                    _state.value = AppUpdateState.Idle
                }
                return@withContext false
            }

            // Both the server flag and a strictly greater versionCode are required; installed 42
            // with a server current of 42 and needsUpdate true still takes the else branch.
            if (body.needsUpdate && info.versionCode > currentVersion) {
                Log.d(TAG, "Update disponivel: v${info.versionName} (code ${info.versionCode}) forced=${info.forceUpdate}")
                // Only the state changes here and nothing is downloaded; the caller must pass this
                // info to downloadUpdate.
                _state.value = AppUpdateState.Available(info, info.forceUpdate)
                telemetryClient.event(
                    "update_available",
                    mapOf(
                        "from_code" to currentVersion,
                        "to_code" to info.versionCode,
                        "to_name" to info.versionName,
                        "forced" to info.forceUpdate
                    )
                )
                return@withContext true
            } else {
                Log.d(TAG, "Sem update — cliente esta atualizado")
                if (!silent) {
                    _state.value = AppUpdateState.UpToDate
                } else {
                    _state.value = AppUpdateState.Idle
                }
                return@withContext false
            }
        } catch (e: CancellationException) {
            // Rethrown so that cancelling the caller is not turned into an Error by the generic
            // catch below.
            throw e
        } catch (e: Exception) {
            Log.e(TAG, "Falha ao checar update", e)
            // Network and parsing failures get a fixed user-facing message, while the raw
            // exception goes into the state and telemetry.
            _state.value = AppUpdateState.Error(
                "Não foi possível verificar atualizações.",
                throwable = e
            )
            telemetryClient.warn(
                "AppUpdateChecker",
                "update_check_failed",
                throwable = e,
                context = mapOf("version_code" to currentVersion)
            )
            return@withContext false
        }
    }

    /**
     * Baixa o APK do servidor para `getExternalFilesDir(null)/updates/`.
     * Atualiza o StateFlow durante o download (The downloading state + percentage).
     * Quando concluido, sete `ReadyToInstall`.
     *
     * O download respeita cancelamento da coroutine chamadora.
     */
    suspend fun downloadUpdate(info: AppVersionInfo) {
        Log.d(TAG, "downloadUpdate: ${info.versionName} de ${info.downloadUrl}")
        // Held so cancelDownload can cancel this download's coroutine.
        downloadJob = currentCoroutineContext()[Job]

        // Limpa APKs antigos antes de baixar (libera espaco)
        cleanupOldApks()

        val apkDir = getApkDir()
        // mkdirs is tried only when the folder is missing; if it fails, the method returns with
        // Error before any telemetry or network call.
        if (!apkDir.exists() && !apkDir.mkdirs()) {
            Log.e(TAG, "Não foi possível criar diretório de atualizações.")
            _state.value = AppUpdateState.Error("Não foi possível criar diretório de atualizações.")
            return
        }

        // The name comes from versionName; cleanup has already removed every .apk in this folder,
        // so the file is written from empty.
        val outputFile = File(apkDir, "xcore-v${info.versionName}.apk")
        Log.d(TAG, "Salvando APK em: ${outputFile.absolutePath}")

        // Sinaliza inicio do download
        _state.value = AppUpdateState.Downloading(info, 0L, info.fileSize ?: 0L, 0)
        // When the server gave no fileSize, both the initial state and this event report 0.
        telemetryClient.event(
            "update_download_started",
            mapOf("to_code" to info.versionCode, "to_name" to info.versionName, "file_size" to (info.fileSize ?: 0L))
        )

        try {
            // The blocking OkHttp execute and the stream copy run on the IO dispatcher, whatever
            // dispatcher the caller is on.
            withContext(Dispatchers.IO) {
                val request = Request.Builder()
                    .url(info.downloadUrl)
                    .build()

                val response = downloadClient.newCall(request).execute()
                // A non-2xx response is closed and turned into an IOException, which the generic
                // catch maps to Error with info and the forced flag kept.
                if (!response.isSuccessful) {
                    response.close()
                    throw IOException("HTTP ${response.code} ao baixar APK")
                }

                val body = response.body ?: throw IOException("Resposta sem body")
                // The total is Content-Length if positive, else the server fileSize, else -1 for
                // unknown; a response without length and with a null fileSize gives -1, so percent
                // stays 0 until the final 100.
                val totalBytes = body.contentLength().takeIf { it > 0 } ?: info.fileSize ?: -1L

                body.byteStream().use { input ->
                    FileOutputStream(outputFile).use { output ->
                        val buffer = ByteArray(CHUNK_SIZE)
                        var bytesRead: Long = 0
                        var lastEmit = 0L

                        // Cancellation is checked between chunks because a blocking read does not
                        // observe it, so a cancel takes effect once the current read returns.
                        while (coroutineContext.isActive) {
                            val read = input.read(buffer)
                            if (read == -1) break
                            output.write(buffer, 0, read)
                            bytesRead += read

                            // Emite progresso a cada ~200ms
                            val now = System.currentTimeMillis()
                            // Limits emissions to one per interval; lastEmit starts at 0, so the
                            // first chunk always emits.
                            if (now - lastEmit >= PROGRESS_EMIT_INTERVAL_MS) {
                                // For 5,000,000 of 20,000,000 bytes this gives 500,000,000 /
                                // 20,000,000 = 25. Multiplying first keeps integer precision, Long
                                // holds the product for large files, and coerceIn caps it at 100
                                // if the real size exceeds the reported total.
                                val percent = if (totalBytes > 0) {
                                    ((bytesRead * 100L) / totalBytes).toInt().coerceIn(0, 100)
                                } else 0
                                Log.d(TAG, "Progress: $bytesRead / $totalBytes = $percent%")
                                _state.value = AppUpdateState.Downloading(
                                    info, bytesRead, totalBytes, percent
                                )
                                lastEmit = now
                            }
                        }
                        output.flush()

                        // Se foi cancelado durante o loop, limpa o arquivo parcial
                        if (!coroutineContext.isActive) {
                            outputFile.delete()
                            throw CancellationException("Download cancelado")
                        }

                        // Emite 100% final
                        val finalTotal = if (totalBytes > 0) totalBytes else bytesRead
                        // When the size was unknown, bytesRead becomes the total, so a
                        // 3,145,728-byte file ends as 3,145,728 / 3,145,728 at 100 instead of
                        // showing -1.
                        _state.value = AppUpdateState.Downloading(info, bytesRead, finalTotal, 100)
                        // The 100 snapshot stays published for this 150 ms before ReadyToInstall
                        // replaces it.
                        delay(150) // Pequeno delay apos emitir 100%
                    }
                }
            }

            Log.d(TAG, "Download concluido com sucesso: ${outputFile.length()} bytes")
            // Reached only when the copy loop stopped at end of stream; the state carries the file
            // for installation.
            _state.value = AppUpdateState.ReadyToInstall(info, outputFile)
            telemetryClient.event(
                "update_download_completed",
                mapOf("to_code" to info.versionCode, "to_name" to info.versionName, "file_size" to outputFile.length())
            )
        } catch (e: CancellationException) {
            // Both cooperative cancellation and the throw inside the loop end here; the partial
            // file is deleted and the state reset before rethrowing, so the caller's cancellation
            // continues.
            Log.d(TAG, "Download cancelado pelo usuario")
            outputFile.delete()
            _state.value = AppUpdateState.Idle
            throw e
        } catch (e: Exception) {
            Log.e(TAG, "Falha no download", e)
            // The partial file is removed, and the Error keeps info and the forced flag so
            // observers still have the version that failed.
            outputFile.delete()
            _state.value = AppUpdateState.Error(
                message = "Falha ao baixar atualização. Verifique sua conexão.",
                throwable = e,
                forced = info.forceUpdate,
                info = info
            )
            telemetryClient.error(
                "AppUpdateChecker",
                "update_download_failed",
                throwable = e,
                context = mapOf("to_code" to info.versionCode, "to_name" to info.versionName)
            )
        }
    }

    /**
     * Cancela download em andamento. Limpa reference + volta pra Idle.
     */
    fun cancelDownload() {
        Log.d(TAG, "cancelDownload chamado")
        // Cancels the coroutine running downloadUpdate; its cancellation catch also sets Idle
        // later, so the state ends at Idle either way.
        downloadJob?.cancel()
        downloadJob = null
        _state.value = AppUpdateState.Idle
    }

    /**
     * Volta pra Idle, exceto durante um download.
     * Nao persiste a recusa.
     */
    fun dismiss() {
        Log.d(TAG, "dismiss chamado — estado=${_state.value::class.simpleName}")
        // Every state other than Downloading goes to Idle, including ReadyToInstall, whose APK
        // stays on disk until the next cleanup.
        when (_state.value) {
            is AppUpdateState.Downloading -> {
                // Durante o download o estado e mantido; use cancelDownload.
            }
            else -> _state.value = AppUpdateState.Idle
        }
    }

    /**
     * Remove todos os APKs da pasta `updates/` pra liberar espaco.
     */
    fun cleanupOldApks() {
        try {
            val dir = getApkDir()
            if (!dir.exists()) return

            // listFiles returns null on an I/O error; that case and an empty folder both return
            // silently. Only regular files ending in .apk are touched.
            val apks = dir.listFiles()?.filter { it.isFile && it.name.endsWith(".apk") } ?: return
            if (apks.isEmpty()) return

            // Remove todos — proximo download recria o atual
            var removed = 0
            for (apk in apks) {
                // A failed delete is simply not counted and never retried.
                if (apk.delete()) removed++
            }

            if (removed > 0) {
                Log.d(TAG, "Limpou $removed APK(s) antigo(s)")
            }
        } catch (e: Exception) {
            // Cleanup failures never stop the caller, including downloadUpdate; they are only
            // logged.
            Log.w(TAG, "Erro limpando APKs antigos (nao critico)", e)
        }
    }

    /**
     * downloadUpdate and cleanupOldApks both resolve the folder here, so they follow the same rule
     * for choosing external or internal storage.
     */
    private fun getApkDir(): File {
        // Armazenamento externo do app; cai para o interno se indisponivel
        val externalDir = context.getExternalFilesDir(null) ?: context.filesDir
        return File(externalDir, APK_SUBDIR)
    }

    companion object {
        private const val TAG = "AppUpdateChecker"
        private const val APK_SUBDIR = "updates"
        /**
         * Size of each read in the copy loop, and also the most that is written after a cancel
         * before the loop notices it.
         */
        private const val CHUNK_SIZE = 8 * 1024  // 8KB por chunk
        /**
         * At 200 ms, a 10-second download yields about 50 progress states plus the final 100.
         */
        private const val PROGRESS_EMIT_INTERVAL_MS = 200L
    }
}
