package com.pelmetix.xcore.data.repository

import android.util.Log
import com.pelmetix.xcore.data.api.XCoreApi
import com.pelmetix.xcore.data.api.XtreamApi
import com.pelmetix.xcore.data.local.SavedCredentials
import com.pelmetix.xcore.data.local.TokenStore
import com.pelmetix.xcore.data.model.AccountStatus
import com.pelmetix.xcore.data.model.DnsCodeRequest
import com.pelmetix.xcore.data.model.XtreamLoginResponse
import com.pelmetix.xcore.util.UrlBuilder
import kotlinx.coroutines.flow.Flow
import retrofit2.HttpException

/**
 * Fluxo de login:
 *   1. Valida que o código DNS tem 8 dígitos (sanitiza no cliente)
 *   2. Consulta o backend XCore → recebe URL do painel IPTV
 *   3. Monta a URL do player_api do painel
 *   4. Autentica no painel → retorna user_info
 *   5. Valida status/expiração da conta
 *   6. Salva as credenciais no [TokenStore]
 */
class LoginRepository(
    private val xcoreApi: XCoreApi,
    private val xtreamApi: XtreamApi,
    private val tokenStore: TokenStore,
    private val telemetryClient: TelemetryClient,
    private val brandingRepository: BrandingRepository
) {

    /**
     * Autentica o usuário com credenciais Xtream usando o código DNS.
     *
     * @param username Nome de usuário da conta IPTV
     * @param password Senha da conta IPTV
     * @param dns Código DNS de 8 dígitos
     * @return [XtreamLoginResponse] com dados da conta
     * @throws [InvalidDnsException] se o código DNS for inválido
     * @throws [AccountStatusException] se a conta não estiver ativa
     * @throws [LoginFailedException] se as credenciais forem inválidas
     */
    suspend fun login(
        username: String,
        password: String,
        dns: String
    ): XtreamLoginResponse {

        // 1. Validação local do formato do código DNS
        val sanitizedDns = dns.trim()
        // The whole trimmed string must be exactly eight digits, e.g. " 12345678 " passes but
        // "1234-567" fails. This rejects malformed codes before any network call.
        if (!sanitizedDns.matches(Regex("^\\d{8}$"))) {
            throw InvalidDnsException("Código inválido. Deve ter 8 dígitos.")
        }

        // 2. Resolve o código DNS → URL do painel IPTV (via XCore backend)
        val panelUrl = resolveDnsCode(sanitizedDns)

        // 3. Monta a URL de consulta do Xtream
        val playerApiUrl = UrlBuilder.buildPlayerApiUrl(panelUrl)
            ?: throw InvalidDnsException("DNS retornado pelo painel é inválido: '$panelUrl'")

        // 4. Autentica diretamente na API Xtream
        val response = xtreamApi.login(
            url = playerApiUrl,
            username = username.trim(),
            password = password
        )

        // 5. Valida resposta
        val userInfo = response.userInfo
            ?: throw LoginFailedException("Resposta inválida do servidor.")

        // 6. Verifica se as credenciais foram aceitas
        if (userInfo.username.isNullOrBlank()) {
            // A response with user_info but a blank username counts as rejected credentials, even
            // when the HTTP call itself succeeded.
            throw LoginFailedException("Usuário ou senha incorretos.")
        }

        // 7. Verifica status da conta (delega a regra para [AccountStatus])
        val status = AccountStatus.evaluate(userInfo.status, userInfo.expDate)
        // Any status other than ACTIVE stops here, before device registration, branding or saving,
        // so nothing is stored for an inactive account.
        if (status != AccountStatus.ACTIVE) {
            throw AccountStatusException(status)
        }

        // 8. Registra dispositivo no backend XCore enviando apenas o código DNS.
        telemetryClient.registerDeviceWithCode(sanitizedDns)

        // 9. Atualiza branding remoto. Falhas são apenas registradas no log
        // e não interrompem o login.
        try {
            // Only branding errors are caught. A failure in registerDeviceWithCode above
            // propagates and skips saving the credentials.
            brandingRepository.refresh(sanitizedDns)
            Log.d(TAG, "Branding atualizado apos login bem sucedido")
        } catch (e: Exception) {
            Log.w(TAG, "Falha em brandingRepository.refresh apos login", e)
        }

        // 10. Salva credenciais e a URL do painel
        tokenStore.saveCredentials(
            username = username.trim(),
            password = password,
            dns = panelUrl
        )
        // Sent only after the credentials are saved. "platform" carries the account status, or
        // "unknown" when it is null.
        telemetryClient.event(
            "login_success",
            mapOf("username" to username.trim(), "platform" to (userInfo.status ?: "unknown"))
        )

        return response
    }

    /**
     * Consulta o backend XCore para resolver o código DNS de 8 dígitos
     * informado pelo usuário para o endereço real do painel Xtream.
     *
     * Respostas **404** e **422** viram [InvalidDnsException]; demais erros
     * HTTP são repassados.
     *
     * @throws [InvalidDnsException] se o código não estiver cadastrado (404)
     *  ou inválido (422), ou se o servidor não retornar uma URL válida.
     */
    private suspend fun resolveDnsCode(code: String): String {
        // Only HttpException is mapped. The InvalidDnsException thrown inside the try and any
        // non-HTTP error pass through unchanged.
        return try {
            val response = xcoreApi.validateDnsCode(DnsCodeRequest(dns = code))
            val rawUrl = response.dns?.url?.trim()
            // A missing dns object, a missing url or a whitespace-only url all end up here.
            if (rawUrl.isNullOrBlank()) {
                throw InvalidDnsException("Painel não retornou DNS válido pro código informado.")
            }
            rawUrl
        } catch (e: HttpException) {
            // Only 404 and 422 become InvalidDnsException. Every other HTTP code is rethrown as
            // is.
            when (e.code()) {
                404 -> throw InvalidDnsException(
                    "Código inválido. Verifique e tente novamente."
                )
                422 -> throw InvalidDnsException("Código deve ter 8 dígitos.")
                else -> throw e
            }
        }
    }

    /** Verifica se o usuário já está logado. */
    suspend fun isLoggedIn(): Boolean = tokenStore.isLoggedIn()

    /**
     * Fluxo de [Boolean] que emite `true`/`false` sempre que o estado de
     * autenticação muda.
     */
    fun observeLoginState(): Flow<Boolean> = tokenStore.observeIsLoggedIn()

    /** Recupera credenciais salvas para preencher o formulário. */
    suspend fun getSavedCredentials(): SavedCredentials? = tokenStore.getCredentials()

    /** Logout: registra o evento e limpa credenciais salvas. */
    suspend fun logout() {
        // The logout event is sent before the credentials are cleared and before clearOnLogout
        // runs.
        telemetryClient.event("logout", null)
        tokenStore.clearCredentials()
        telemetryClient.clearOnLogout()
    }

    companion object {
        private const val TAG = "LoginRepository"
    }
}
