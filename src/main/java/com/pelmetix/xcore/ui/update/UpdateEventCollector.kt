/*
 * Turns one-shot update events into user feedback: InstallerOpened does nothing, and the other two
 * events show a long toast using the given context.
 */
package com.pelmetix.xcore.ui.update

import android.content.Context
import android.widget.Toast
import kotlinx.coroutines.flow.FlowCollector

internal class UpdateEventCollector(private val context: Context) : FlowCollector<UpdateOneShotEvent> {
    override suspend fun emit(value: UpdateOneShotEvent) {
        // The when covers every subtype of the sealed interface, so adding an event breaks
        // compilation until a branch is added here.
        when (value) {
            is UpdateOneShotEvent.InstallerOpened -> Unit
            is UpdateOneShotEvent.NeedsInstallPermission -> Toast.makeText(
                context,
                "Autorize a instalação nas configurações que abrimos, depois volte e toque em instalar de novo.",
                Toast.LENGTH_LONG
            ).show()
            is UpdateOneShotEvent.InstallFailed -> Toast.makeText(
                context,
                value.reason,
                Toast.LENGTH_LONG
            ).show()
        }
    }
}
