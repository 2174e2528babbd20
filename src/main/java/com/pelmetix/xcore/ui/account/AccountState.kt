/*
 * Account screen display data; by default text is empty and every flag false.
 */
package com.pelmetix.xcore.ui.account

data class AccountState(
    val username: String = "",
    val dns: String = "",
    val showLogoutDialog: Boolean = false,
    val isLoggingOut: Boolean = false,
    val isTvModeForced: Boolean = false
)
