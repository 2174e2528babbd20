package com.pelmetix.xcore.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Log

import androidx.core.content.FileProvider

import java.io.File

/**
 * Helper do instalador nativo do Android. Recebe um arquivo APK local
 * e abre o sistema de instalação (`PackageInstaller`).
 *
 * Trata de forma discriminada os casos de erro:
 * - **Permissão `REQUEST_INSTALL_PACKAGES` não concedida** (Android 8+):
 *   redireciona o usuário pra settings pra ele habilitar.
 * - **Falha técnica**: arquivo ausente/vazio, FileProvider com path não
 *   autorizado ou falha ao disparar o intent — devolve mensagem pra UI.
 */
internal object ApkInstaller {

    private const val TAG = "ApkInstaller"

    /** Authority no formato `packageName + ".fileprovider"`. */
    private fun fileProviderAuthority(context: Context): String =
        "${context.packageName}.fileprovider"

    /**
     * On Android 8+ this reflects the per-app "install unknown apps" toggle. Older versions have
     * no per-app check, so this is always true there.
     */
    fun canInstallPackages(context: Context): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.packageManager.canRequestPackageInstalls()
        } else {
            // Pré-O: não há permissão por app para checar
            true
        }
    }

    /**
     * Tenta abrir o instalador. Retorna [InstallResult.Started] quando o
     * intent foi disparado (o usuário ainda confirma na UI do sistema —
     * `Started` é "rodando", não garantia de instalado).
     */
    fun install(context: Context, apkFile: File): InstallResult {
        Log.d(TAG, "install: ${apkFile.absolutePath}")

        // The file checks run before the permission check, so a missing or empty APK returns
        // Failed instead of sending the user to settings for nothing.
        if (!apkFile.exists()) {
            Log.e(TAG, "APK nao existe: ${apkFile.absolutePath}")
            return InstallResult.Failed("Arquivo de atualização não encontrado.")
        }
        if (apkFile.length() == 0L) {
            Log.e(TAG, "APK vazio (0 bytes)")
            return InstallResult.Failed("Arquivo de atualização está corrompido.")
        }

        // Nothing retries after settings opens. The caller must call install again once the user
        // comes back.
        if (!canInstallPackages(context)) {
            Log.w(TAG, "App nao tem permissao pra instalar APKs — abrindo settings")
            openInstallPermissionSettings(context)
            return InstallResult.NeedsPermission
        }

        val authority = fileProviderAuthority(context)
        val apkUri: Uri = try {
            FileProvider.getUriForFile(context, authority, apkFile)!!
        } catch (e: IllegalArgumentException) {
            Log.e(TAG, "FileProvider rejeitou o arquivo (path nao mapeado?)", e)
            return InstallResult.Failed("Erro de configuração interna do instalador.")
        }

        return try {
            val intent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(apkUri, "application/vnd.android.package-archive")
                // Required when context is not an Activity, such as the application context.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // Without this grant the installer cannot read the content URI.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            context.startActivity(intent)
            Log.d(TAG, "Intent de instalacao disparado com sucesso")
            InstallResult.Started
        } catch (e: Exception) {
            Log.e(TAG, "Falha ao abrir PackageInstaller", e)
            InstallResult.Failed("Não foi possível abrir o instalador do Android.")
        }
    }

    private fun openInstallPermissionSettings(context: Context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val intent = Intent(
                    Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                    Uri.parse("package:${context.packageName}")
                ).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                context.startActivity(intent)
            } else {
                val intent = Intent(Settings.ACTION_SECURITY_SETTINGS).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                context.startActivity(intent)
            }
        } catch (e: Exception) {
            Log.e(TAG, "Falha ao abrir settings de permissao", e)
        }
    }
}
