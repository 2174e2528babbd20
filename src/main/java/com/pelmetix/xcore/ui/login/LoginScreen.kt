/*
 * Renders the login form and, in its place, a full-screen account-problem notice, both fed from
 * one `LoginViewModel` state that `LoginScreen` obtains through Koin and collects in a
 * lifecycle-aware way. Data flows one way: `LoginContent` draws fields from that state and sends
 * every edit or click back as a `LoginEvent` through `viewModel.onEvent`, so the text on screen is
 * whatever the view model writes back. `LoginScreen` picks which screen to draw from
 * `state.accountIssue` and calls `onLoginSuccess` when a logged-in user appears. Both screens hold
 * only local UI state (password visibility, scroll and D-pad focus) and request initial focus with
 * a short delay and retries. `textFieldColors` gives the three input fields one shared look.
 */
package com.pelmetix.xcore.ui.login

import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.pelmetix.xcore.R
import com.pelmetix.xcore.ui.theme.tvFocusableWith
import org.koin.compose.viewmodel.koinViewModel

/**
 * Entry point of the login flow; the caller only supplies what to do after a successful login, and
 * everything else is driven by the view model's state.
 */
@Composable
fun LoginScreen(
    onLoginSuccess: () -> Unit = {}
) {
    val viewModel: LoginViewModel = koinViewModel()
    val state by viewModel.state.collectAsStateWithLifecycle()

    // Keyed on `loggedInUser`, so the callback runs on the first composition if a user is already
    // set, and again each time the value changes to another non-null user; it does not run on
    // unrelated state changes such as typing.
    LaunchedEffect(state.loggedInUser) {
        if (state.loggedInUser != null) {
            onLoginSuccess()
        }
    }

    // Quando a conta tem problema, substitui a tela inteira por uma versão
    // clara do motivo.
    val issue = state.accountIssue
    // This effect sits above the early return, so success is still watched while the issue screen
    // is shown. Returning here drops `LoginContent` from composition, which discards its
    // remembered password visibility and focus flag; when the issue is dismissed the form starts
    // fresh and the initial-focus logic runs again.
    if (issue != null) {
        AccountIssueScreen(
            status = issue,
            onDismiss = { viewModel.onEvent(LoginEvent.AccountIssueDismissed) }
        )
        return
    }

    // Each callback wraps user input in its matching `LoginEvent`, keeping `LoginContent` free of
    // any reference to the view model.
    LoginContent(
        state = state,
        onUsernameChanged = { viewModel.onEvent(LoginEvent.UsernameChanged(it)) },
        onPasswordChanged = { viewModel.onEvent(LoginEvent.PasswordChanged(it)) },
        onDnsChanged = { viewModel.onEvent(LoginEvent.DnsChanged(it)) },
        onLoginClick = { viewModel.onEvent(LoginEvent.LoginClicked) },
        onErrorDismiss = { viewModel.onEvent(LoginEvent.ErrorDismissed) }
    )
}

/**
 * Draws the form purely from `state`, and the fields' `enabled` flags and the button's `canLogin`
 * come from there too. While `isLoading` is true, all three fields are disabled and the button
 * shows a spinner.
 */
@Composable
private fun LoginContent(
    state: LoginState,
    onUsernameChanged: (String) -> Unit,
    onPasswordChanged: (String) -> Unit,
    onDnsChanged: (String) -> Unit,
    onLoginClick: () -> Unit,
    onErrorDismiss: () -> Unit
) {
    // Local-only toggle that never reaches the view model, so it resets to hidden whenever this
    // composable leaves composition.
    var passwordVisible by remember { mutableStateOf(false) }
    val scrollState = rememberScrollState()
    val focusManager = LocalFocusManager.current

    // FocusRequesters para a navegação por D-Pad:
    // a cadeia username ↔ password ↔ dns ↔ loginButton é definida
    // explicitamente via focusProperties.
    val usernameFocus = remember { FocusRequester() }
    val passwordFocus = remember { FocusRequester() }
    val dnsFocus = remember { FocusRequester() }
    val loginButtonFocus = remember { FocusRequester() }

    // Foca automaticamente o primeiro campo vazio quando a tela abrir
    // (ou o botão de login, se todos os campos estiverem preenchidos).
    //
    // Rodamos apenas uma vez por sessão da tela (initialFocusApplied) para não
    // roubar o foco a cada tecla que o usuário digita (que atualizaria o state).
    //
    // Tenta focar até 3 vezes, aguardando 100 ms entre as tentativas.
    var initialFocusApplied by remember { mutableStateOf(false) }
    // Because the keys change on every keystroke, each edit cancels a pending run (including its
    // 200 ms wait) and starts a new one; once the flag is true, each restart exits at once.
    LaunchedEffect(state.username, state.password, state.dns) {
        if (initialFocusApplied) return@LaunchedEffect
        // Espera a tela terminar de montar antes da primeira tentativa de foco.
        kotlinx.coroutines.delay(200L)
        val allFilled = state.username.isNotBlank() &&
            state.password.isNotBlank() &&
            state.dns.isNotBlank()
        // The checks run in order, so the earliest empty field wins. For example, username "ana",
        // password "" and dns "12345678" give `passwordFocus`, and all three filled give the login
        // button.
        val targetFocus = when {
            allFilled -> loginButtonFocus
            state.username.isBlank() -> usernameFocus
            state.password.isBlank() -> passwordFocus
            state.dns.isBlank() -> dnsFocus
            else -> usernameFocus
        }
        // `requestFocus` throws if the requester is not yet attached to a laid-out node. Each
        // failure waits 100 ms before the next try, so the longest wait is 200 + 3 × 100 = 500 ms.
        repeat(3) {
            try {
                targetFocus.requestFocus()
                // The flag is set before leaving, so later restarts of this effect stop focusing
                // fields.
                initialFocusApplied = true
                return@LaunchedEffect
            } catch (_: Exception) {
                kotlinx.coroutines.delay(100L)
            }
        }
        // Após 3 tentativas, desiste.
        initialFocusApplied = true
    }

    Surface(
        modifier = Modifier.fillMaxSize(),
        color = MaterialTheme.colorScheme.background
    ) {
        // The system-bar insets are applied before `verticalScroll`, so they stay fixed around the
        // viewport. The 32/48 dp padding comes after it and scrolls with the content, letting the
        // form stay reachable on short screens or with the keyboard open.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .navigationBarsPadding()
                .verticalScroll(scrollState)
                .padding(horizontal = 32.dp, vertical = 48.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The logo takes 70% of the column width and scales to fit without cropping.
            Image(
                painter = painterResource(R.drawable.logo_xcore),
                contentDescription = "XCore",
                modifier = Modifier.fillMaxWidth(0.7f),
                contentScale = ContentScale.Fit
            )

            Spacer(Modifier.height(40.dp))

            Text(
                text = "Acesse sua conta",
                color = MaterialTheme.colorScheme.onBackground,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.headlineMedium
            )

            Spacer(Modifier.height(8.dp))

            Text(
                text = "Use os dados que seu fornecedor enviou",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyMedium
            )

            Spacer(Modifier.height(40.dp))

            // The on-screen keyboard's Next action and the D-pad `next` property both lead to the
            // password field; no `previous` is set here, so the username field is the top of the
            // explicit chain.
            OutlinedTextField(
                value = state.username,
                onValueChange = onUsernameChanged,
                modifier = Modifier
                    .fillMaxWidth()
                    .focusRequester(usernameFocus)
                    .focusProperties { next = passwordFocus },
                label = { Text("Usuário") },
                singleLine = true,
                enabled = !state.isLoading,
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Text,
                    imeAction = ImeAction.Next
                ),
                keyboardActions = KeyboardActions(
                    onNext = { passwordFocus.requestFocus() }
                ),
                shape = RoundedCornerShape(8.dp),
                colors = textFieldColors()
            )

            Spacer(Modifier.height(16.dp))

            // Links to both neighbours in the chain, so D-pad up and down from here land on the
            // username and DNS fields.
            OutlinedTextField(
                value = state.password,
                onValueChange = onPasswordChanged,
                modifier = Modifier
                    .fillMaxWidth()
                    .focusRequester(passwordFocus)
                    .focusProperties {
                        next = dnsFocus
                        previous = usernameFocus
                    },
                label = { Text("Senha") },
                singleLine = true,
                enabled = !state.isLoading,
                visualTransformation = if (passwordVisible) VisualTransformation.None
                                      else PasswordVisualTransformation(),
                trailingIcon = {
                    TextButton(onClick = { passwordVisible = !passwordVisible }) {
                        Text(
                            text = if (passwordVisible) "Ocultar" else "Mostrar",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.labelSmall
                        )
                    }
                },
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Password,
                    imeAction = ImeAction.Next
                ),
                keyboardActions = KeyboardActions(
                    onNext = { dnsFocus.requestFocus() }
                ),
                shape = RoundedCornerShape(8.dp),
                colors = textFieldColors()
            )

            Spacer(Modifier.height(16.dp))

            // Input is cleaned before it reaches the view model: non-digits are dropped, then the
            // first 8 digits are kept. For example, "12-34 5678 9" becomes "1234567891" and then
            // "12345678".
            OutlinedTextField(
                value = state.dns,
                onValueChange = { input ->
                    onDnsChanged(input.filter { it.isDigit() }.take(8))
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .focusRequester(dnsFocus)
                    .focusProperties {
                        next = loginButtonFocus
                        previous = passwordFocus
                    },
                label = { Text("Código do servidor (DNS)") },
                placeholder = { Text("Numérico, 8 dígitos") },
                singleLine = true,
                enabled = !state.isLoading,
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.NumberPassword,
                    imeAction = ImeAction.Done
                ),
                keyboardActions = KeyboardActions(
                    onDone = {
                        focusManager.clearFocus()
                        if (state.canLogin) onLoginClick() else loginButtonFocus.requestFocus()
                    }
                ),
                shape = RoundedCornerShape(8.dp),
                colors = textFieldColors()
            )

            Spacer(Modifier.height(24.dp))

            // The message and its trailing 8 dp spacer are both inside `let`, so when
            // `errorMessage` is null no gap is left above the button.
            state.errorMessage?.let { msg ->
                Text(
                    text = msg,
                    color = MaterialTheme.colorScheme.error,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodyMedium,
                    modifier = Modifier.fillMaxWidth()
                )
                Spacer(Modifier.height(8.dp))
            }

            // `tvFocusableWith` receives the same `FocusRequester` the fields point to with
            // `next`, so D-pad and Done both land here. `previous` leads back to DNS, and no
            // `next` is set, so this button ends the chain.
            Button(
                onClick = onLoginClick,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(56.dp)
                    .tvFocusableWith(loginButtonFocus, RoundedCornerShape(8.dp))
                    .focusProperties { previous = dnsFocus },
                enabled = state.canLogin,
                colors = ButtonDefaults.buttonColors(
                    containerColor = MaterialTheme.colorScheme.primary,
                    contentColor = MaterialTheme.colorScheme.onPrimary,
                    disabledContainerColor = Color(0xFF2A2A2A),
                    disabledContentColor = Color(0xFF666666)
                ),
                shape = RoundedCornerShape(8.dp)
            ) {
                // The button keeps its fixed 56 dp height, so swapping the label for a 20 dp
                // spinner while loading does not shift the layout.
                if (state.isLoading) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(20.dp),
                        color = MaterialTheme.colorScheme.onPrimary,
                        strokeWidth = 2.dp
                    )
                } else {
                    Text(
                        text = "ENTRAR",
                        style = MaterialTheme.typography.labelLarge,
                        letterSpacing = 2.sp
                    )
                }
            }

            Spacer(Modifier.height(40.dp))

            Text(
                text = "Problemas para acessar?\nEntre em contato com seu fornecedor.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center,
                lineHeight = 18.sp,
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}

/**
 * Tela mostrada no lugar da de login quando a conta tem um problema que
 * impede assistir (lista expirada, banida, desabilitada) ou não pôde ser validada.
 * É "modal" no sentido que substitui toda a UI — não há nada acima dela.
 */
@Composable
private fun AccountIssueScreen(
    status: com.pelmetix.xcore.data.model.AccountStatus,
    onDismiss: () -> Unit
) {
    // Each status maps to a title, a message and an emoji icon. Any status other than the three
    // listed falls into the last branch, which reports a validation failure rather than a problem
    // with the account.
    val (title, message, icon) = when (status) {
        com.pelmetix.xcore.data.model.AccountStatus.EXPIRED -> Triple(
            "Lista expirada",
            "Sua lista está vencida. Entre em contato com seu fornecedor para renová-la e continuar assistindo.",
            "⏰"
        )
        com.pelmetix.xcore.data.model.AccountStatus.BANNED -> Triple(
            "Conta bloqueada",
            "Sua conta foi bloqueada pelo fornecedor. Entre em contato com ele para mais informações.",
            "🚫"
        )
        com.pelmetix.xcore.data.model.AccountStatus.DISABLED -> Triple(
            "Conta desativada",
            "Sua conta está desativada. Entre em contato com seu fornecedor para reativá-la.",
            "🔒"
        )
        else -> Triple(
            "Não foi possível conectar",
            "O fornecedor não conseguiu validar sua conta no momento. Tente novamente em instantes.",
            "⚠️"
        )
    }

    // Foca o botão para o D-Pad conseguir interagir (dismiss/voltar).
    val dismissButtonFocus = remember { FocusRequester() }
    // Keyed on `Unit`, this runs once each time the screen enters composition, so no applied flag
    // is needed. The longest wait is 150 + 3 × 100 = 450 ms, and if all tries fail the button is
    // simply left unfocused.
    LaunchedEffect(Unit) {
        // Mesma lógica de retry da tela de login — espera a tela montar.
        kotlinx.coroutines.delay(150L)
        repeat(3) {
            try {
                dismissButtonFocus.requestFocus()
                return@LaunchedEffect
            } catch (_: Exception) {
                kotlinx.coroutines.delay(100L)
            }
        }
    }

    Surface(
        modifier = Modifier.fillMaxSize(),
        color = MaterialTheme.colorScheme.background
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .navigationBarsPadding()
                .padding(horizontal = 32.dp, vertical = 48.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The icon sits in a 120 dp circle clipped before the background is drawn, tinted with
            // the primary colour at 15% alpha.
            Box(
                modifier = Modifier
                    .size(120.dp)
                    .clip(CircleShape)
                    .background(MaterialTheme.colorScheme.primary.copy(alpha = 0.15f)),
                contentAlignment = Alignment.Center
            ) {
                Text(text = icon, fontSize = 56.sp)
            }

            Spacer(Modifier.height(32.dp))

            Text(
                text = title,
                color = MaterialTheme.colorScheme.primary,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.headlineMedium
            )

            Spacer(Modifier.height(16.dp))

            Text(
                text = message,
                color = MaterialTheme.colorScheme.onBackground,
                textAlign = TextAlign.Center,
                lineHeight = 24.sp,
                style = MaterialTheme.typography.bodyLarge,
                modifier = Modifier.fillMaxWidth()
            )

            Spacer(Modifier.height(48.dp))

            // One shape value is passed to both `tvFocusableWith` and the button, so the focus
            // treatment follows the button's own 8 dp corners.
            val dismissShape = androidx.compose.foundation.shape.RoundedCornerShape(8.dp)
            // `onDismiss` sends `AccountIssueDismissed`; this screen goes away only once the view
            // model clears `accountIssue`.
            OutlinedButton(
                onClick = onDismiss,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(56.dp)
                    .tvFocusableWith(dismissButtonFocus, dismissShape),
                shape = dismissShape
            ) {
                Text("VOLTAR")
            }

            Spacer(Modifier.height(24.dp))

            Text(
                text = "Em caso de dúvidas, entre em contato\ncom seu fornecedor.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center,
                lineHeight = 18.sp,
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}

@Composable
private fun textFieldColors() = OutlinedTextFieldDefaults.colors(
    focusedTextColor = MaterialTheme.colorScheme.onBackground,
    unfocusedTextColor = MaterialTheme.colorScheme.onBackground,
    focusedContainerColor = Color.Transparent,
    unfocusedContainerColor = Color.Transparent,
    focusedBorderColor = MaterialTheme.colorScheme.onBackground,
    unfocusedBorderColor = Color(0xFF2A2A2A),
    focusedLabelColor = MaterialTheme.colorScheme.onBackground,
    unfocusedLabelColor = MaterialTheme.colorScheme.onSurfaceVariant,
    cursorColor = MaterialTheme.colorScheme.onBackground
)
