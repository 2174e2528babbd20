package com.pelmetix.xcore.util

import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration

import com.pelmetix.xcore.data.local.DebugPreferences

import kotlinx.coroutines.runBlocking

internal class DeviceTypeProvider(
    private val context: Context,
    private val debugPreferences: DebugPreferences,
) {

    /**
     * Retorna true quando o dispositivo é considerado Android TV para fins
     * de UI. Se o toggle "Forçar modo TV" estiver ligado, sobrescreve o
     * resultado real — útil pra testar layout TV no celular.
     */
    fun isTv(): Boolean {
        // The debug flag is checked first so it overrides the real UI mode.
        if (isForceTvDebug()) return true
        val uiModeManager = context.getSystemService(Context.UI_MODE_SERVICE) as? UiModeManager
        return uiModeManager != null &&
            uiModeManager.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION
    }

    /** Lê a flag debug de forma síncrona; qualquer falha conta como desligada. */
    private fun isForceTvDebug(): Boolean = try {
        // runBlocking blocks the calling thread until the preference read finishes, so every isTv
        // call waits on that read.
        runBlocking { debugPreferences.isForceTvMode() }
    } catch (e: Exception) {
        false
    }
}
