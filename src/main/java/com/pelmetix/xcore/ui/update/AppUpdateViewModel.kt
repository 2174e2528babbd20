package com.pelmetix.xcore.ui.update

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.pelmetix.xcore.data.model.AppVersionInfo
import com.pelmetix.xcore.data.repository.AppUpdateChecker
import com.pelmetix.xcore.data.repository.AppUpdateState
import com.pelmetix.xcore.util.ApkInstaller
import com.pelmetix.xcore.util.InstallResult
import java.io.File
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

/**
 * Orquestra os cliques do usuário no diálogo de atualização. Lê o estado da
 * state machine de [AppUpdateChecker] e dispara ações (baixar, instalar, cancelar).
 */
class AppUpdateViewModel(
    application: Application,
    private val updateChecker: AppUpdateChecker,
) : AndroidViewModel(application) {

    // Estado exposto direto da state machine.
    val state: StateFlow<AppUpdateState> = updateChecker.state

    // Guard contra trigger duplicado: garante que `ApkInstaller.install` é
    // invocado no máximo uma vez por arquivo APK enquanto o guard estiver
    // ativo. Limpo ao baixar nova versão, em [retryInstall] ou quando o
    // instalador não pôde ser aberto.
    private var installFiredForFile: File? = null

    // Canal one-shot para eventos que não vivem na state machine
    // (resultado do install). Buffered evita backpressure se o
    // observer demorar.
    private val _oneShotEvents = Channel<UpdateOneShotEvent>(Channel.BUFFERED)
    /**
     * receiveAsFlow hands each event to only one collector; events sent while nobody collects wait
     * in the buffer instead of being dropped.
     */
    val oneShotEvents: Flow<UpdateOneShotEvent> = _oneShotEvents.receiveAsFlow()

    private var currentJob: Job? = null

    /**
     * Verificação silenciosa ao abrir o app.
     */
    fun checkOnLaunch() {
        // Cancelling first keeps a single check or download in flight, so two jobs never drive the
        // state machine at once.
        currentJob?.cancel()
        currentJob = viewModelScope.launch { updateChecker.checkForUpdate(silent = true) }
    }

    /**
     * Verificação manual, disparada pelo usuário.
     */
    fun checkManually() {
        currentJob?.cancel()
        currentJob = viewModelScope.launch { updateChecker.checkForUpdate(silent = false) }
    }

    /**
     * Inicia o download da versão [info].
     *
     * A instalação é disparada à parte via [triggerInstall].
     */
    fun startDownload(info: AppVersionInfo) {
        // Replaces any running check or download, since currentJob holds only one job.
        currentJob?.cancel()
        // Limpa o guard ao iniciar novo download.
        installFiredForFile = null
        currentJob = viewModelScope.launch { updateChecker.downloadUpdate(info) }
    }

    fun dismiss() {
        updateChecker.dismiss()
    }

    fun cancelDownload() {
        // Stops the coroutine before resetting the checker, so the cancelled download cannot push
        // state after the reset.
        currentJob?.cancel()
        updateChecker.cancelDownload()
    }

    /**
     * Emite evento one-shot [UpdateOneShotEvent.InstallerOpened] após
     * `ApkInstaller` conseguir abrir o instalador. Em NeedsPermission emite
     * [UpdateOneShotEvent.NeedsInstallPermission]; em Failed emite
     * [UpdateOneShotEvent.InstallFailed] com o motivo.
     *
     * Idempotente: se o mesmo APK já disparou o instalador, a chamada extra
     * é no-op até [installFiredForFile] ser limpo (via [retryInstall],
     * novo download ou falha ao abrir o instalador).
     */
    fun triggerInstall(apkFile: File) {
        // Compares File by equality, so a new download to the same path stays blocked until
        // startDownload clears the guard.
        if (installFiredForFile == apkFile) return
        // Set before launching, so a second call made before install returns is already blocked.
        installFiredForFile = apkFile
        // Not stored in currentJob, so cancelDownload and startDownload never cancel a running
        // install.
        viewModelScope.launch {
            when (val result = ApkInstaller.install(getApplication(), apkFile)) {
                // On Started the guard stays set, and later calls for this file do nothing.
                InstallResult.Started -> _oneShotEvents.send(UpdateOneShotEvent.InstallerOpened)
                InstallResult.NeedsPermission -> {
                    _oneShotEvents.send(UpdateOneShotEvent.NeedsInstallPermission)
                    // Libera o guard pra permitir nova tentativa.
                    installFiredForFile = null
                }
                is InstallResult.Failed -> {
                    _oneShotEvents.send(UpdateOneShotEvent.InstallFailed(result.reason))
                    installFiredForFile = null
                }
            }
        }
    }

    /**
     * Re-dispara a instalação. Libera o guard idempotente pra próxima
     * chamada de [triggerInstall] não ser bloqueada.
     */
    fun retryInstall(apkFile: File) {
        // Clearing first lets the retry run even after a Started result.
        installFiredForFile = null
        triggerInstall(apkFile)
    }
}
