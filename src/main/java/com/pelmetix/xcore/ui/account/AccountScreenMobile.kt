/*
 * Mobile account screen built on two view models. AccountViewModel supplies the username, server,
 * TV-mode flag and logout state, and AppUpdateViewModel supplies the update-check state. Taps go
 * back as AccountEvent values or as checkManually, and the view model answers through state and
 * through logoutSignal, which leads to onLogout. Branding fills the title, description and support
 * button, each of which falls back to a default or is hidden when blank. The logout dialog is
 * drawn after the column, only while showLogoutDialog is true.
 */
package com.pelmetix.xcore.ui.account

import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.pelmetix.xcore.data.repository.AppUpdateState
import com.pelmetix.xcore.ui.theme.LocalBranding
import com.pelmetix.xcore.ui.update.AppUpdateViewModel
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun AccountScreenMobile(
    onLogout: () -> Unit = {},
    bottomPadding: Dp = 0.dp
) {
    val viewModel: AccountViewModel = koinViewModel()
    val state by viewModel.state.collectAsStateWithLifecycle()
    val updateViewModel: AppUpdateViewModel = koinViewModel()
    val updateState by updateViewModel.state.collectAsStateWithLifecycle()
    val context = LocalContext.current
    val branding = LocalBranding.current

    // Because the key is Unit, the collection starts once and survives recomposition; every value
    // from logoutSignal goes to MobileLogoutCollector built with onLogout. The same key means a
    // later, different onLogout is not picked up.
    LaunchedEffect(Unit) { viewModel.logoutSignal.collect(MobileLogoutCollector(onLogout)) }

    // Keyed on updateState, so a toast shows once per state change and not on every recomposition.
    // UpToDate gives a short toast, Error shows its own message in a long toast, and other states
    // show nothing.
    LaunchedEffect(updateState) {
        when (val s = updateState) {
            is AppUpdateState.UpToDate -> Toast.makeText(context, "Você está na versão mais recente.", Toast.LENGTH_SHORT).show()
            is AppUpdateState.Error    -> Toast.makeText(context, s.message, Toast.LENGTH_LONG).show()
            else -> {}
        }
    }

    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        // Modifier order matters here. bottomPadding comes after verticalScroll, so it becomes
        // scrollable space after the content, and the 24 dp padding then insets every side.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(bottom = bottomPadding)
                .padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Falls back to "CONTA" when clientName is null or blank.
            Text(branding.clientName?.takeIf { it.isNotBlank() } ?: "CONTA", color = MaterialTheme.colorScheme.primary, fontSize = 20.sp, fontWeight = FontWeight.Black)
            Box(
                modifier = Modifier.size(96.dp).clip(CircleShape).background(MaterialTheme.colorScheme.primary.copy(alpha = 0.15f)),
                contentAlignment = Alignment.Center
            ) {
                // The avatar shows the username's first character uppercased, so "abc" shows "A",
                // and an empty username shows "?".
                Text(state.username.firstOrNull()?.uppercase() ?: "?", color = MaterialTheme.colorScheme.primary, fontSize = 44.sp, fontWeight = FontWeight.Black)
            }
            Text(state.username.ifBlank { "Usuário" }, color = MaterialTheme.colorScheme.onBackground, fontSize = 22.sp, fontWeight = FontWeight.Bold)
            Text("Conectado", color = MaterialTheme.colorScheme.primary, fontSize = 13.sp)
            // Shown only for a non-blank description; the !! on the next line relies on this
            // check.
            if (!branding.serviceDescription.isNullOrBlank()) {
                Text(branding.serviceDescription!!, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp)
            }
            // An empty dns or username shows a dash instead of an empty card.
            InfoCardMobile(label = "Servidor", value = state.dns.ifBlank { "—" })
            InfoCardMobile(label = "Usuário", value = state.username.ifBlank { "—" })
            // The button appears when supportWhatsapp is non-blank, but the click uses
            // supportWhatsappUrl, so a null URL makes the click do nothing.
            if (!branding.supportWhatsapp.isNullOrBlank()) {
                OutlinedButton(
                    onClick = {
                        branding.supportWhatsappUrl?.let {
                            // startActivity throws when no installed app handles the VIEW intent
                            // for that URL. The catch turns that into a toast instead of a crash.
                            try { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it))) }
                            catch (_: Exception) { Toast.makeText(context, "Nao foi possivel abrir o WhatsApp.", Toast.LENGTH_SHORT).show() }
                        }
                    },
                    modifier = Modifier.fillMaxWidth()
                ) {
                    // The label prefers supportWhatsappDisplay and falls back to the raw
                    // supportWhatsapp.
                    Text("FALAR COM SUPORTE  ${branding.supportWhatsappDisplay ?: branding.supportWhatsapp}")
                }
            }
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text("Forçar modo TV", color = MaterialTheme.colorScheme.onBackground, modifier = Modifier.weight(1f))
                // The switch only sends TvModeToggled; it changes position once the view model
                // updates isTvModeForced.
                Switch(
                    checked = state.isTvModeForced,
                    onCheckedChange = { viewModel.onEvent(AccountEvent.TvModeToggled(it)) }
                )
            }
            // Disabled while the state is Checking, so repeated taps here cannot start overlapping
            // checks.
            OutlinedButton(
                onClick = { updateViewModel.checkManually() },
                enabled = updateState !is AppUpdateState.Checking,
                modifier = Modifier.fillMaxWidth()
            ) {
                Text(if (updateState is AppUpdateState.Checking) "VERIFICANDO..." else "VERIFICAR ATUALIZAÇÕES", fontWeight = FontWeight.Bold)
            }
            // Disabled while isLoggingOut is true, so the request is not sent twice.
            Button(
                onClick = { viewModel.onEvent(AccountEvent.LogoutRequested) },
                enabled = !state.isLoggingOut,
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error, contentColor = Color.White)
            ) {
                Text("SAIR DA CONTA", fontWeight = FontWeight.Bold)
            }
            Spacer(Modifier.size(8.dp))
            Text("XCore v1.14", color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.5f), fontSize = 12.sp)
        }
    }

    // Tapping outside the dialog and pressing Cancel both send LogoutDismissed, and only the
    // confirm button sends LogoutConfirmed. The title, text and button labels are fixed shared
    // composables.
    if (state.showLogoutDialog) {
        AlertDialog(
            onDismissRequest = { viewModel.onEvent(AccountEvent.LogoutDismissed) },
            title = ComposableSingletonsAccountScreenMobileKt.logoutDialogTitle,
            text = ComposableSingletonsAccountScreenMobileKt.logoutDialogText,
            confirmButton = {
                Button(
                    onClick = { viewModel.onEvent(AccountEvent.LogoutConfirmed) },
                    content = ComposableSingletonsAccountScreenMobileKt.logoutConfirmButtonContent
                )
            },
            dismissButton = {
                TextButton(
                    onClick = { viewModel.onEvent(AccountEvent.LogoutDismissed) },
                    content = ComposableSingletonsAccountScreenMobileKt.logoutCancelButtonContent
                )
            },
            containerColor = Color(0xFF1A1A1A)
        )
    }
}

/**
 * Labeled info card: the label is uppercased, so "Servidor" shows as "SERVIDOR", above the value
 * on a fixed dark background.
 */
@Composable
private fun InfoCardMobile(label: String, value: String) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(Color(0xFF1A1A1A))
            .padding(16.dp)
    ) {
        Text(label.uppercase(), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 11.sp, fontWeight = FontWeight.Bold)
        Text(value, color = MaterialTheme.colorScheme.onBackground, fontSize = 16.sp)
    }
}
