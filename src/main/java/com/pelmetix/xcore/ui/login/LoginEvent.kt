/*
 * User actions on the login screen: three carry a new field value as text, and three are plain
 * signals.
 */
package com.pelmetix.xcore.ui.login

sealed interface LoginEvent {
    data class UsernameChanged(val value: String) : LoginEvent
    data class PasswordChanged(val value: String) : LoginEvent
    data class DnsChanged(val value: String) : LoginEvent
    object LoginClicked : LoginEvent
    object ErrorDismissed : LoginEvent
    object AccountIssueDismissed : LoginEvent
}
