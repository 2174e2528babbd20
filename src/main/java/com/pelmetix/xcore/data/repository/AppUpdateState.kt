/*
 * Models each stage of an app update as a sealed hierarchy, so a when over it can cover every case
 * without an else branch.
 */
package com.pelmetix.xcore.data.repository

import com.pelmetix.xcore.data.model.AppVersionInfo
import java.io.File

sealed class AppUpdateState {
    data object Idle : AppUpdateState()
    data object Checking : AppUpdateState()
    data object UpToDate : AppUpdateState()

    data class Available(val info: AppVersionInfo, val forced: Boolean) : AppUpdateState()

    /**
     * progressPercent is stored next to the byte counts rather than computed from them, so whoever
     * builds this state must keep the three values consistent.
     */
    data class Downloading(
        val info: AppVersionInfo,
        val downloadedBytes: Long,
        val totalBytes: Long,
        val progressPercent: Int,
    ) : AppUpdateState()

    data class ReadyToInstall(val info: AppVersionInfo, val apkFile: File) : AppUpdateState()

    /**
     * Besides the message, an Error can keep the cause, the forced flag and the version info,
     * which default to null, false and null.
     */
    data class Error(
        val message: String,
        val throwable: Throwable? = null,
        val forced: Boolean = false,
        val info: AppVersionInfo? = null,
    ) : AppUpdateState()
}
