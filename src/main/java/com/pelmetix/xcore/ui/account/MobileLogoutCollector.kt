/*
 * Flow collector that runs the logout callback once per emission, ignoring the Unit value.
 */
package com.pelmetix.xcore.ui.account

import kotlinx.coroutines.flow.FlowCollector

internal class MobileLogoutCollector(
    private val onLogout: () -> Unit
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        onLogout()
    }
}
