/*
 * Renders the TV account screen: a header from branding, a profile column built from the account
 * state, and a focusable action column for support, update checks and logout. State comes from two
 * Koin-provided view models that are collected lifecycle-aware. User actions go back as events to
 * AccountViewModel or as checkManually calls to AppUpdateViewModel. Update results surface as
 * toasts from an effect keyed on the update state. Logout takes two steps: the button asks, and
 * the confirmation dialog shown from state.showLogoutDialog sends the final event.
 */
package com.pelmetix.xcore.ui.account

import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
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
import androidx.compose.ui.draw.scale
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil.compose.AsyncImage
import com.pelmetix.xcore.data.repository.AppUpdateState
import com.pelmetix.xcore.ui.theme.LocalBranding
import com.pelmetix.xcore.ui.update.AppUpdateViewModel
import org.koin.compose.viewmodel.koinViewModel

/**
 * onLogout is handed to the collector of viewModel.logoutSignal. bottomPadding is added below the
 * screen's own 32dp vertical padding, so 56.dp yields 88dp of space at the bottom edge.
 */
@Composable
fun AccountScreenTv(
    onLogout: () -> Unit = {},
    bottomPadding: Dp = 0.dp
) {
    val viewModel: AccountViewModel = koinViewModel()
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED. While the
    // screen is in the background, recomposition keeps reading the last collected value.
    val state by viewModel.state.collectAsStateWithLifecycle()
    val updateViewModel: AppUpdateViewModel = koinViewModel()
    val updateState by updateViewModel.state.collectAsStateWithLifecycle()
    val context = LocalContext.current
    val branding = LocalBranding.current

    // Both requesters are remembered so the same instances survive recomposition. contentFocus is
    // attached only when the support card is composed, while updateFocus is always attached.
    val contentFocus = remember { FocusRequester() }
    val updateFocus  = remember { FocusRequester() }
    // hasSupport decides both whether the support card appears and which requester gets initial
    // focus; a blank number counts as absent.
    val hasSupport   = !branding.supportWhatsapp.isNullOrBlank()

    // Keyed on hasSupport, so the initial focus choice reruns if branding gains or loses a support
    // number. The try/catch keeps a failed request, such as one made before the target is
    // attached, from crashing the effect.
    LaunchedEffect(hasSupport) {
        try { if (hasSupport) contentFocus.requestFocus() else updateFocus.requestFocus() } catch (_: Exception) {}
    }

    // Keyed on Unit, so the collection starts once when the screen enters composition and is
    // cancelled when it leaves. Each emission goes to a TvLogoutCollector built around onLogout.
    LaunchedEffect(Unit) { viewModel.logoutSignal.collect(TvLogoutCollector(onLogout)) }

    // Reruns whenever updateState changes to a value unequal to the previous key. Only UpToDate
    // and Error produce a toast; every other state falls through, and Checking is shown by the
    // spinner in the update button instead.
    LaunchedEffect(updateState) {
        when (val s = updateState) {
            is AppUpdateState.UpToDate -> Toast.makeText(context, "Você está na versão mais recente.", Toast.LENGTH_SHORT).show()
            is AppUpdateState.Error    -> Toast.makeText(context, s.message, Toast.LENGTH_LONG).show()
            else -> {}
        }
    }

    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        // Padding order matters here. The bottomPadding inset is applied first, then 48dp at the
        // sides and 32dp at top and bottom inside it.
        Box(modifier = Modifier.fillMaxSize().padding(bottom = bottomPadding).padding(horizontal = 48.dp, vertical = 32.dp)) {

            // Aligned top-start in the Box and drawn independently of the Row, which leaves room
            // for it through its 80dp top padding.
            BrandedHeaderTv(
                logoUrl           = branding.logoUrl,
                clientName        = branding.clientName,
                modifier          = Modifier.align(Alignment.TopStart)
            )

            // The two columns split the width left after the 48dp gap by weight, 0.4 to 0.6. For a
            // 1000dp-wide Row that leaves 952dp, giving 380.8dp and 571.2dp.
            Row(
                modifier = Modifier.fillMaxSize().padding(top = 80.dp, bottom = 48.dp),
                horizontalArrangement = Arrangement.spacedBy(48.dp),
                verticalAlignment     = Alignment.CenterVertically
            ) {
                // PERFIL
                Column(
                    modifier = Modifier.weight(0.4f).fillMaxHeight(),
                    verticalArrangement   = Arrangement.Center,
                    horizontalAlignment   = Alignment.CenterHorizontally
                ) {
                    // Takes the first character of the username and uppercases it, so "ana" gives
                    // "A". An empty username has no first character and falls back to "?".
                    AvatarTv(initial = state.username.firstOrNull()?.uppercase() ?: "?")
                    Spacer(modifier = Modifier.height(24.dp))
                    Text(
                        text       = state.username.ifBlank { "Usuário" },
                        color      = MaterialTheme.colorScheme.onBackground,
                        fontSize   = 28.sp, fontWeight = FontWeight.Bold,
                        maxLines   = 1, overflow = TextOverflow.Ellipsis
                    )
                    Spacer(modifier = Modifier.height(6.dp))
                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                        // The dot and the "Conectado" label are always shown; neither is tied to
                        // any field of state.
                        Box(modifier = Modifier.size(8.dp).clip(CircleShape).background(MaterialTheme.colorScheme.primary))
                        Text("Conectado", color = MaterialTheme.colorScheme.primary, fontSize = 14.sp, fontWeight = FontWeight.Medium, letterSpacing = 1.sp)
                    }
                    // The description and its spacer appear only when serviceDescription is
                    // non-blank, which is what keeps the !! below from throwing.
                    if (!branding.serviceDescription.isNullOrBlank()) {
                        Spacer(modifier = Modifier.height(20.dp))
                        Text(
                            text      = branding.serviceDescription!!,
                            modifier  = Modifier.padding(horizontal = 24.dp),
                            color     = MaterialTheme.colorScheme.onSurfaceVariant,
                            fontSize  = 14.sp, lineHeight = 20.sp, textAlign = TextAlign.Center
                        )
                    }
                }

                // AÇÕES
                Column(
                    modifier = Modifier.weight(0.6f).fillMaxHeight().focusGroup(),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.Start
                ) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment     = Alignment.Top
                    ) {
                        // A blank dns or username shows a dash, so the cards never render empty
                        // text.
                        InfoCardTv(label = "Servidor", value = state.dns.ifBlank { "—" }, modifier = Modifier.weight(1f))
                        InfoCardTv(label = "Usuário", value = state.username.ifBlank { "—" }, modifier = Modifier.weight(1f))
                    }
                    // The fallback from supportWhatsappDisplay to the raw supportWhatsapp depends
                    // on hasSupport having already ruled out null, so the !! cannot throw here.
                    if (hasSupport) {
                        Spacer(modifier = Modifier.height(20.dp))
                        SupportWhatsappCardTv(
                            displayNumber = branding.supportWhatsappDisplay ?: branding.supportWhatsapp!!,
                            whatsappUrl   = branding.supportWhatsappUrl,
                            focusRequester = contentFocus,
                            modifier      = Modifier.fillMaxWidth().height(72.dp)
                        )
                    }
                    Spacer(modifier = Modifier.height(20.dp))
                    // isChecking is derived from the update state, so the button shows the spinner
                    // and ignores clicks only while the state is Checking. Clicks call
                    // checkManually, and results come back through the toast effect above.
                    CheckUpdatesButtonTv(
                        isChecking     = updateState is AppUpdateState.Checking,
                        focusRequester = updateFocus,
                        onClick        = { updateViewModel.checkManually() },
                        modifier       = Modifier.fillMaxWidth().height(64.dp)
                    )
                    Spacer(modifier = Modifier.height(12.dp))
                    // The button sends only LogoutRequested; the real logout waits for the
                    // dialog's confirmation. It has no FocusRequester, so it is reached only by
                    // D-pad navigation.
                    LogoutButtonTv(
                        isLoggingOut = state.isLoggingOut,
                        onClick      = { viewModel.onEvent(AccountEvent.LogoutRequested) },
                        modifier     = Modifier.fillMaxWidth().height(64.dp)
                    )
                }
            }
            // A fixed literal label pinned bottom-end at half the onSurfaceVariant alpha. It is
            // not read from the build or from state.
            Text(
                text       = "XCore v1.14",
                modifier   = Modifier.align(Alignment.BottomEnd),
                color      = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.5f),
                fontSize   = 12.sp, letterSpacing = 1.sp
            )
        }
    }

    // Composed after the Surface whenever state.showLogoutDialog is true. The dialog's buttons
    // report back as LogoutConfirmed or LogoutDismissed, and the dialog goes away only when the
    // view model clears that flag.
    if (state.showLogoutDialog) {
        LogoutConfirmDialogTv(
            onConfirm = { viewModel.onEvent(AccountEvent.LogoutConfirmed) },
            onDismiss = { viewModel.onEvent(AccountEvent.LogoutDismissed) }
        )
    }
}

/**
 * Chooses among three layouts. With neither logo nor name, it shows a single large "CONTA" title.
 * Otherwise it shows a row with the logo box when logoUrl is non-blank and the name when
 * clientName is non-blank, always followed by a small "CONTA" caption.
 */
@Composable
private fun BrandedHeaderTv(logoUrl: String?, clientName: String?, modifier: Modifier = Modifier) {
    val accent = MaterialTheme.colorScheme.primary
    if (logoUrl.isNullOrBlank() && clientName.isNullOrBlank()) {
        Text("CONTA", modifier = modifier, color = accent, fontWeight = FontWeight.Black, letterSpacing = 3.sp, style = MaterialTheme.typography.headlineLarge)
        // The early return means the row layout below is never composed when branding is empty.
        return
    }
    Row(modifier = modifier, horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.CenterVertically) {
        if (!logoUrl.isNullOrBlank()) {
            Box(
                modifier = Modifier.size(56.dp).clip(RoundedCornerShape(10.dp)).background(Color(0xFF1A1A1A)),
                contentAlignment = Alignment.Center
            ) {
                // Coil loads the URL asynchronously, and ContentScale.Fit inside the 6dp padding
                // keeps the whole logo visible in the 56dp box. contentDescription falls back to
                // "Logo" only when clientName is null; a blank name is passed as is.
                AsyncImage(model = logoUrl, contentDescription = clientName ?: "Logo", modifier = Modifier.fillMaxSize().padding(6.dp), contentScale = ContentScale.Fit)
            }
        }
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            if (!clientName.isNullOrBlank()) {
                Text(clientName, color = MaterialTheme.colorScheme.onBackground,
                    fontSize = 26.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
            Text("CONTA", color = accent, fontSize = 11.sp, fontWeight = FontWeight.Black, letterSpacing = 2.5.sp)
        }
    }
}

/**
 * A focusable support card whose focus state drives scale, fill, border width and border color
 * together. A click opens whatsappUrl with ACTION_VIEW.
 */
@Composable
private fun SupportWhatsappCardTv(
    displayNumber: String,
    whatsappUrl: String?,
    focusRequester: FocusRequester,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    var isFocused by remember { mutableStateOf(false) }
    // Animates between 1.0 and 1.04 over 180ms. Scale is a draw-time transform, so a focused 72dp
    // card looks about 74.9dp tall without pushing its neighbours.
    val scale by animateFloatAsState(
        targetValue = if (isFocused) 1.04f else 1.0f,
        animationSpec = tween(180), label = "supportCardScale"
    )
    val bg = if (isFocused) MaterialTheme.colorScheme.primary.copy(alpha = 0.25f)
             else MaterialTheme.colorScheme.primary.copy(alpha = 0.10f)
    val borderWidth = if (isFocused) 3.dp else 1.dp
    val borderColor = if (isFocused) MaterialTheme.colorScheme.primary
                      else MaterialTheme.colorScheme.primary.copy(alpha = 0.3f)

    // Scale and clip come before background and border, so both are scaled and rounded. Padding
    // comes last, so it insets only the content and not the clickable area.
    Box(
        modifier = modifier
            .scale(scale).clip(RoundedCornerShape(12.dp)).background(bg)
            .border(borderWidth, borderColor, RoundedCornerShape(12.dp))
            // onFocusChanged sees only the focus targets after it, so it sits before clickable.
            .onFocusChanged { isFocused = it.isFocused }
            .focusRequester(focusRequester)
            .clickable(enabled = !whatsappUrl.isNullOrBlank()) {
                // The click handler is enabled only for a non-blank URL. startActivity throws when
                // no installed app handles the intent, and the catch turns that into a short toast
                // instead of a crash.
                whatsappUrl?.let {
                    try { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it))) }
                    catch (_: Exception) { Toast.makeText(context, "Nao foi possivel abrir o WhatsApp.", Toast.LENGTH_SHORT).show() }
                }
            }
            .padding(horizontal = 20.dp, vertical = 12.dp),
        contentAlignment = Alignment.CenterStart
    ) {
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(14.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(text = "\uD83D\uDCAC", fontSize = 28.sp, color = Color.Unspecified)
            // weight(1f) lets the text column take the leftover width, which pins the chevron to
            // the end edge.
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Text("FALAR COM SUPORTE", color = MaterialTheme.colorScheme.primary, fontSize = 13.sp, fontWeight = FontWeight.Black, letterSpacing = 2.sp)
                Spacer(modifier = Modifier.height(2.dp))
                Text(displayNumber, color = MaterialTheme.colorScheme.onBackground, fontSize = 17.sp, fontWeight = FontWeight.Bold)
            }
            Text("›", color = MaterialTheme.colorScheme.primary, fontSize = 28.sp, fontWeight = FontWeight.Bold)
        }
    }
}

@Composable
private fun AvatarTv(initial: String) {
    // A fixed 180dp circle. Clipping before the background keeps the tinted fill round, and the
    // border uses the same CircleShape.
    Box(
        modifier = Modifier.size(180.dp).clip(CircleShape)
            .background(MaterialTheme.colorScheme.primary.copy(alpha = 0.15f))
            .border(3.dp, MaterialTheme.colorScheme.primary.copy(alpha = 0.30f), CircleShape),
        contentAlignment = Alignment.Center
    ) {
        Text(initial, color = MaterialTheme.colorScheme.primary, fontSize = 80.sp, fontWeight = FontWeight.Black)
    }
}

@Composable
private fun InfoCardTv(label: String, value: String, modifier: Modifier = Modifier) {
    // heightIn(min = 80.dp) keeps each card at least 80dp tall, and the Row's equal weights give
    // the two cards equal widths.
    Box(
        modifier = modifier.heightIn(min = 80.dp).clip(RoundedCornerShape(12.dp))
            .background(Color(0xFF1A1A1A)).padding(horizontal = 20.dp, vertical = 16.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Text(label.uppercase(), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 11.sp, fontWeight = FontWeight.Bold, letterSpacing = 2.sp)
            Spacer(modifier = Modifier.height(6.dp))
            Text(value, color = MaterialTheme.colorScheme.onBackground, fontSize = 18.sp, fontWeight = FontWeight.Medium, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
    }
}

@Composable
private fun CheckUpdatesButtonTv(
    isChecking: Boolean,
    focusRequester: FocusRequester,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Same focus-driven styling as the support card, but with 10dp corners, no border and a fixed
    // background color when unfocused.
    var isFocused by remember { mutableStateOf(false) }
    val scale by animateFloatAsState(targetValue = if (isFocused) 1.04f else 1.0f, animationSpec = tween(180), label = "checkUpdatesTvScale")
    val bg = if (isFocused) MaterialTheme.colorScheme.primary.copy(alpha = 0.20f) else Color(0xFF1A1A1A)
    val borderWidth = if (isFocused) 3.dp else 0.dp
    val borderColor = if (isFocused) MaterialTheme.colorScheme.primary else Color.Transparent

    // Clicks are disabled while a check runs, so repeated presses cannot start another check from
    // this button. Its focusRequester gets initial focus when there is no support card.
    Box(
        modifier = modifier.scale(scale).clip(RoundedCornerShape(10.dp)).background(bg)
            .border(borderWidth, borderColor, RoundedCornerShape(10.dp))
            .onFocusChanged { isFocused = it.isFocused }
            .focusRequester(focusRequester)
            .clickable(enabled = !isChecking, onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        if (isChecking) {
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
                CircularProgressIndicator(modifier = Modifier.size(20.dp), color = MaterialTheme.colorScheme.primary, strokeWidth = 2.5.dp)
                Text("VERIFICANDO...", color = MaterialTheme.colorScheme.primary, fontSize = 15.sp, fontWeight = FontWeight.Black, letterSpacing = 2.sp)
            }
        } else {
            Text("VERIFICAR ATUALIZAÇÕES", color = MaterialTheme.colorScheme.primary, fontSize = 15.sp, fontWeight = FontWeight.Black, letterSpacing = 2.sp)
        }
    }
}

@Composable
private fun LogoutButtonTv(isLoggingOut: Boolean, onClick: () -> Unit, modifier: Modifier = Modifier) {
    var isFocused by remember { mutableStateOf(false) }
    val scale by animateFloatAsState(targetValue = if (isFocused) 1.04f else 1.0f, animationSpec = tween(180), label = "logoutTvScale")
    // Uses the error color for the focused fill and border; otherwise it mirrors
    // CheckUpdatesButtonTv.
    val bg = if (isFocused) MaterialTheme.colorScheme.error.copy(alpha = 0.20f) else Color(0xFF1A1A1A)
    val borderWidth = if (isFocused) 3.dp else 0.dp
    val borderColor = if (isFocused) MaterialTheme.colorScheme.error else Color.Transparent

    Box(
        modifier = modifier.scale(scale).clip(RoundedCornerShape(10.dp)).background(bg)
            .border(borderWidth, borderColor, RoundedCornerShape(10.dp))
            .onFocusChanged { isFocused = it.isFocused }
            .clickable(enabled = !isLoggingOut, onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        // While logging out, a spinner replaces the label and clicks are disabled.
        if (isLoggingOut) {
            CircularProgressIndicator(modifier = Modifier.size(20.dp), color = MaterialTheme.colorScheme.error, strokeWidth = 2.5.dp)
        } else {
            Text("SAIR DA CONTA", color = MaterialTheme.colorScheme.error, fontSize = 15.sp, fontWeight = FontWeight.Black, letterSpacing = 2.sp)
        }
    }
}

@Composable
private fun LogoutConfirmDialogTv(onConfirm: () -> Unit, onDismiss: () -> Unit) {
    // Focus goes to the cancel button once, when the dialog enters composition, so the first
    // select press dismisses rather than confirms. The catch covers a request made before the
    // button is attached.
    val cancelFocus = remember { FocusRequester() }
    LaunchedEffect(Unit) { try { cancelFocus.requestFocus() } catch (_: Exception) {} }
    // onDismissRequest sends back presses and outside taps down the same LogoutDismissed path as
    // CANCELAR.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Sair da conta?", fontWeight = FontWeight.Bold) },
        text = { Text("Você precisará entrar novamente para continuar assistindo.") },
        confirmButton = {
            Button(onClick = onConfirm, shape = RoundedCornerShape(8.dp),
                colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error, contentColor = Color.White)) {
                Text("SAIR", fontWeight = FontWeight.Bold)
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss, modifier = Modifier.focusRequester(cancelFocus)) {
                Text("CANCELAR")
            }
        },
        containerColor = Color(0xFF1A1A1A)
    )
}
