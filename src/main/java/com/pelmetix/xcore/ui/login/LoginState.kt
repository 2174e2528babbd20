/*
 * Holds the login form fields, progress, errors, the signed-in user and any account issue, and
 * derives whether login may start.
 */
package com.pelmetix.xcore.ui.login

import com.pelmetix.xcore.data.model.AccountStatus
import com.pelmetix.xcore.data.model.XtreamUserInfo

data class LoginState(
    val username: String = "",
    val password: String = "",
    val dns: String = "",
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
    val loggedInUser: XtreamUserInfo? = null,
    val accountIssue: AccountStatus? = null
) {
    /**
     * Whitespace-only fields count as empty, and loading blocks another attempt.
     */
    val canLogin: Boolean
        get() = username.isNotBlank() && password.isNotBlank() && dns.isNotBlank() && !isLoading
}
