/*
 * Keeps the login form in one StateFlow that the UI observes, and every handler replaces it with
 * an updated copy. On creation it loads saved credentials in the background and fills the form if
 * any exist. A login click snapshots the fields, sets a loading flag and calls the repository. The
 * result becomes one of three things: a logged-in user, an account issue, or a Portuguese error
 * message.
 */
package com.pelmetix.xcore.ui.login

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.pelmetix.xcore.data.repository.AccountStatusException
import com.pelmetix.xcore.data.repository.DeviceRegistrationException
import com.pelmetix.xcore.data.repository.InvalidDnsException
import com.pelmetix.xcore.data.repository.LoginFailedException
import com.pelmetix.xcore.data.repository.LoginRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import retrofit2.HttpException
import java.io.IOException

class LoginViewModel(
    private val loginRepository: LoginRepository
) : ViewModel() {

    /**
     * _state is the only mutable holder; state exposes it read-only, so only this class changes
     * the form.
     */
    private val _state = MutableStateFlow(LoginState())
    val state: StateFlow<LoginState> = _state.asStateFlow()

    init {
        // The load is asynchronous, so any saved values replace whatever the fields hold when it
        // finishes; with nothing saved, the LoginState defaults stay.
        viewModelScope.launch {
            val saved = loginRepository.getSavedCredentials()
            if (saved != null) {
                _state.update {
                    it.copy(
                        username = saved.username,
                        password = saved.password,
                        dns = saved.dns
                    )
                }
            }
        }
    }

    fun onEvent(event: LoginEvent) {
        when (event) {
            is LoginEvent.UsernameChanged -> updateUsername(event.value)
            is LoginEvent.PasswordChanged -> updatePassword(event.value)
            is LoginEvent.DnsChanged -> updateDns(event.value)
            LoginEvent.LoginClicked -> performLogin()
            LoginEvent.ErrorDismissed -> dismissError()
            LoginEvent.AccountIssueDismissed -> dismissAccountIssue()
        }
    }

    /**
     * Editing any field clears errorMessage, so a stale error disappears once the user changes
     * input.
     */
    private fun updateUsername(value: String) {
        _state.update {
            it.copy(
                username = value,
                errorMessage = null
            )
        }
    }

    private fun updatePassword(value: String) {
        _state.update {
            it.copy(
                password = value,
                errorMessage = null
            )
        }
    }

    private fun updateDns(value: String) {
        _state.update {
            it.copy(
                dns = value,
                errorMessage = null
            )
        }
    }

    private fun dismissError() {
        _state.update { it.copy(errorMessage = null) }
    }

    /**
     * Unlike dismissError, this also empties all three fields and clears accountIssue, so the form
     * starts over blank.
     */
    private fun dismissAccountIssue() {
        _state.update {
            it.copy(
                username = "",
                password = "",
                dns = "",
                errorMessage = null,
                accountIssue = null
            )
        }
    }

    private fun performLogin() {
        // The fields are read before launching, so the request uses the values at click time even
        // if the user edits during loading.
        val currentState = _state.value
        // When canLogin is false the click does nothing: no loading flag and no request.
        if (!currentState.canLogin) return

        viewModelScope.launch {
            _state.update { it.copy(isLoading = true, errorMessage = null) }

            try {
                val loginResponse = loginRepository.login(
                    username = currentState.username,
                    password = currentState.password,
                    dns = currentState.dns
                )
                // On success only isLoading and loggedInUser change; errorMessage was already
                // cleared when loading began.
                _state.update {
                    it.copy(
                        isLoading = false,
                        loggedInUser = loginResponse.userInfo
                    )
                }
            } catch (e: AccountStatusException) {
                // Account status goes into accountIssue rather than errorMessage, so the UI can
                // show it apart from ordinary errors.
                _state.update {
                    it.copy(
                        isLoading = false,
                        accountIssue = e.status
                    )
                }
            } catch (e: DeviceRegistrationException) {
                // The repository's own message is shown when present; the fixed text is used only
                // when the message is null.
                val message = e.message ?: "Não foi possível validar este dispositivo."
                _state.update {
                    it.copy(
                        isLoading = false,
                        errorMessage = message
                    )
                }
            } catch (e: InvalidDnsException) {
                val message = e.message ?: "Código inválido."
                _state.update { it.copy(isLoading = false, errorMessage = message) }
            } catch (e: LoginFailedException) {
                val message = e.message ?: "Falha ao autenticar."
                _state.update { it.copy(isLoading = false, errorMessage = message) }
            } catch (e: HttpException) {
                // The HTTP status picks the text: 403 gives invalid credentials, 502 falls in
                // 500..599, and 418 gives the generic text with the code appended.
                val message = when (e.code()) {
                    401, 403 -> "Usuário ou senha inválidos."
                    404 -> "DNS não encontrado. Verifique o endereço."
                    in 500..599 -> "Servidor do fornecedor fora do ar."
                    else -> "Erro ao conectar (${e.code()})."
                }
                _state.update { it.copy(isLoading = false, errorMessage = message) }
            } catch (e: IOException) {
                // Network-level failures without an HTTP response all map to this single message.
                _state.update {
                    it.copy(
                        isLoading = false,
                        errorMessage = "Sem conexão. Verifique sua internet ou o DNS."
                    )
                }
            } catch (e: Exception) {
                // Catch order matters: the repository exceptions, HttpException and IOException
                // are tried first, so this branch only gets what none of them matched.
                _state.update {
                    it.copy(
                        isLoading = false,
                        errorMessage = "Erro inesperado. Tente novamente."
                    )
                }
            }
        }
    }
}
