/*
 * Gathers device and app details from Build constants, the UI mode service and the package
 * manager, and collect() calls each getter once to pack them into a DeviceInfo. androidId() stays
 * outside that bundle and falls back to a build-derived id when the system value is null or
 * unreadable.
 */
package com.pelmetix.xcore.util

import android.annotation.SuppressLint
import android.app.UiModeManager
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import android.provider.Settings
import androidx.core.content.pm.PackageInfoCompat

/** The version code of the installed build, as the package manager reports it. */
fun Context.installedVersionCode(): Int =
    PackageInfoCompat.getLongVersionCode(packageManager.getPackageInfo(packageName, 0)).toInt()

class DeviceInfoProvider(private val context: Context) {

    fun getDeviceName(): String {
        val manufacturer = Build.MANUFACTURER
        val m = if (manufacturer.isNotEmpty()) {
            // Only the first character is uppercased, so manufacturer "xiaomi" with model "M2"
            // gives "Xiaomi M2"; an empty manufacturer leaves a leading space before the model.
            manufacturer.substring(0, 1).uppercase() + manufacturer.substring(1)
        } else manufacturer
        return "$m ${Build.MODEL}"
    }

    fun getDeviceModel(): String = Build.MODEL ?: "unknown"

    fun getPlatform(): String {
        val uiMode = context.getSystemService(Context.UI_MODE_SERVICE) as? UiModeManager
        // A failed cast or a missing service leaves uiMode null, so the comparison is false and
        // the result is "android".
        return if (uiMode?.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION) "android_tv"
        else "android"
    }

    fun getOsVersion(): String = Build.VERSION.RELEASE ?: "unknown"

    fun getAppVersion(): String = try {
        // A null versionName and an unknown package both yield "1.0".
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: "1.0"
    } catch (e: PackageManager.NameNotFoundException) {
        "1.0"
    }

    /**
     * Identificador do aparelho via `ANDROID_ID`. Se vier null ou a leitura
     * falhar, usa um id derivado de fabricante, modelo e fingerprint.
     */
    @SuppressLint("HardwareIds")
    fun androidId(): String {
        return try {
            Settings.Secure.getString(
                context.contentResolver,
                Settings.Secure.ANDROID_ID,
            ) ?: fallbackId()
        } catch (e: Exception) {
            fallbackId()
        }
    }

    // The hash can be negative, giving ids like "Maker-Model_X--123"; spaces become underscores
    // before the result is cut to 64 characters.
    private fun fallbackId(): String =
        "${Build.MANUFACTURER}-${Build.MODEL}-${Build.FINGERPRINT.hashCode()}"
            .replace(" ", "_")
            .take(64)

    /** Empacota tudo em um objeto único. */
    fun collect(): DeviceInfo = DeviceInfo(
        deviceName = getDeviceName(),
        deviceModel = getDeviceModel(),
        platform = getPlatform(),
        osVersion = getOsVersion(),
        appVersion = getAppVersion(),
    )
}
