/*
 * Behaves like the mobile collector: each emitted Unit triggers the logout callback.
 */
package com.pelmetix.xcore.ui.account

import kotlinx.coroutines.flow.FlowCollector

internal class TvLogoutCollector(
    private val onLogout: () -> Unit
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) { onLogout() }
}
