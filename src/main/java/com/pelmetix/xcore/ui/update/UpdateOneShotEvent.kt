/*
 * Closed set of one-time update outcomes; only InstallFailed carries data, its displayed reason.
 */
package com.pelmetix.xcore.ui.update

sealed interface UpdateOneShotEvent {
    data object InstallerOpened : UpdateOneShotEvent
    data object NeedsInstallPermission : UpdateOneShotEvent
    data class InstallFailed(val reason: String) : UpdateOneShotEvent
}
