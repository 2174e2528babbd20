package com.pelmetix.xcore.util

/** Resultado público de uma tentativa de instalar um APK. */
sealed interface InstallResult {
    /** O intent foi disparado; o usuário ainda confirma na UI do PackageInstaller. */
    data object Started : InstallResult

    /** App ainda não tem permissão `REQUEST_INSTALL_PACKAGES` (Android 8+). */
    data object NeedsPermission : InstallResult

    /** Falha técnica (arquivo missing/corrompido, FileProvider rejeitou, etc). */
    data class Failed(val reason: String) : InstallResult
}
