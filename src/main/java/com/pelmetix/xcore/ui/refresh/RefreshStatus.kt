/*
 * Lists the four states a refresh can be in; only Error carries data, its message text.
 */
package com.pelmetix.xcore.ui.refresh

sealed interface RefreshStatus {
    data object Idle : RefreshStatus
    data object Running : RefreshStatus
    data object Success : RefreshStatus
    data class Error(val message: String) : RefreshStatus
}
