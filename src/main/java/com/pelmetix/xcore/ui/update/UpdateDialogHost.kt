/*
 * Shows the app-update modal for each state the update view model publishes and routes every
 * button back into that view model. UpdateDialogHost collects the state, starts the installer when
 * a downloaded APK becomes ready, and turns one-shot view-model events into toasts. An offered
 * update and a running download use the TV or mobile update dialog. Forced install prompts and
 * forced download failures use ForcedActionDialog, a dialog that Back and outside taps cannot
 * close. On TV, ForcedActionDialogTv and ForcedTvButton share one FocusRequester so the only
 * button gets D-pad focus as soon as the dialog opens.
 */
package com.pelmetix.xcore.ui.update

import android.widget.Toast
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.pelmetix.xcore.data.repository.AppUpdateState
import com.pelmetix.xcore.ui.theme.LocalIsTv
import org.koin.compose.viewmodel.koinViewModel

/**
 * Renders the OTA update modal dialog according to the current
 * [AppUpdateState].
 *
 * Routing rules:
 *  - TV → [UpdateDialogTv]
 *  - Mobile → [UpdateDialogMobile]
 *
 * Behaviour:
 *  - ReadyToInstall hands the downloaded APK to the installer; forced
 *    updates additionally keep a non-dismissable install dialog up.
 *  - A failed forced update offers a retry of the download.
 */
@Composable
fun UpdateDialogHost(
    viewModel: AppUpdateViewModel = koinViewModel()
) {
    // Collection pauses while the lifecycle is below STARTED, and each new state recomposes the
    // host.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // Read once per composition and used to pick the TV or mobile variant in every branch below.
    val isTv = LocalIsTv.current
    // Captured by the event collector below, which is keyed on Unit and so keeps the context from
    // the first composition.
    val context = LocalContext.current

    // React to ReadyToInstall once per state change.
    LaunchedEffect(state) {
        (state as? AppUpdateState.ReadyToInstall)?.let {
            // The effect is keyed on state, so the installer starts when a new state value
            // arrives, not on every recomposition. The forced branch below only adds a dialog that
            // can relaunch it.
            viewModel.triggerInstall(it.apkFile)
        }
    }

    // Consume one-shot UI events (Toasts) emitted by the ViewModel.
    LaunchedEffect(Unit) {
        // One collector runs for as long as the host is in composition. InstallerOpened needs no
        // UI, so only the other two events show anything.
        viewModel.oneShotEvents.collect { event ->
            when (event) {
                is UpdateOneShotEvent.NeedsInstallPermission -> {
                    // Tells the user to allow installs in the settings screen that was opened,
                    // then come back and tap install again.
                    Toast.makeText(
                        context,
                        "Autorize a instalação nas configurações que abrimos, depois volte e toque em instalar de novo.",
                        Toast.LENGTH_LONG
                    ).show()
                }
                is UpdateOneShotEvent.InstallFailed -> {
                    // The view model's reason text is shown as is.
                    Toast.makeText(context, event.reason, Toast.LENGTH_LONG).show()
                }
                is UpdateOneShotEvent.InstallerOpened -> Unit
            }
        }
    }

    // Binding to s lets each branch smart-cast, which the delegated state property does not allow.
    when (val s = state) {
        is AppUpdateState.Available -> {
            if (isTv) {
                UpdateDialogTv(
                    info = s.info,
                    forced = s.forced,
                    onUpdateClick = { viewModel.startDownload(s.info) },
                    onDismiss = { viewModel.dismiss() }
                )
            } else {
                UpdateDialogMobile(
                    info = s.info,
                    forced = s.forced,
                    onUpdateClick = { viewModel.startDownload(s.info) },
                    onDismiss = { viewModel.dismiss() }
                )
            }
        }
        is AppUpdateState.Downloading -> {
            // A download passes forced = true whatever the Available state said, and gives both
            // callbacks empty bodies, so taps and dismiss requests do nothing until the state
            // moves on.
            if (isTv) {
                UpdateDialogTv(
                    info = s.info,
                    forced = true,
                    progressPercent = s.progressPercent,
                    downloadedBytes = s.downloadedBytes,
                    totalBytes = s.totalBytes,
                    onUpdateClick = { /* in progress */ },
                    onDismiss = { /* not allowed */ }
                )
            } else {
                UpdateDialogMobile(
                    info = s.info,
                    forced = true,
                    progressPercent = s.progressPercent,
                    downloadedBytes = s.downloadedBytes,
                    totalBytes = s.totalBytes,
                    onUpdateClick = { /* in progress */ },
                    onDismiss = { /* not allowed */ }
                )
            }
        }
        is AppUpdateState.ReadyToInstall -> {
            // Forced flow keeps a persistent install dialog so the user can
            // relaunch the installer after cancelling it.
            if (s.info.forceUpdate) {
                // A non-forced ReadyToInstall renders nothing, so the LaunchedEffect above is its
                // only install trigger. Here the button relaunches the installer with the same APK
                // file.
                ForcedActionDialog(
                    isTv = isTv,
                    title = "Instalação necessária",
                    message = "A atualização foi baixada. Toque em instalar para continuar usando o XCore.",
                    buttonText = "INSTALAR AGORA",
                    onAction = { viewModel.retryInstall(s.apkFile) }
                )
            }
        }
        is AppUpdateState.Error -> {
            // Forced flows always offer a way forward: retry the download.
            if (s.forced && s.info != null) {
                // Non-forced errors, and errors with no info, render nothing. The retry restarts
                // the download from scratch using the same info.
                ForcedActionDialog(
                    isTv = isTv,
                    title = "Falha na atualização",
                    message = s.message,
                    buttonText = "TENTAR NOVAMENTE",
                    onAction = { viewModel.startDownload(s.info) }
                )
            }
        }
        else -> Unit
    }
}

/**
 * Non-dismissable dialog for the forced-install path. Tapping the action
 * button kicks back into the install flow. On mobile it's a Material3
 * AlertDialog with `dismissOnBackPress = false`; on TV it's a custom
 * fullscreen scrim with a single D-pad-focused button.
 */
@Composable
private fun ForcedActionDialog(
    isTv: Boolean,
    title: String,
    message: String,
    buttonText: String,
    onAction: () -> Unit
) {
    // Both variants receive the same arguments, so only the presentation differs.
    if (isTv) {
        ForcedActionDialogTv(title = title, message = message, buttonText = buttonText, onAction = onAction)
    } else {
        ForcedActionDialogMobile(title = title, message = message, buttonText = buttonText, onAction = onAction)
    }
}

/**
 * Material3 variant with a single confirm button and no dismiss button, so the action is the only
 * way out.
 */
@Composable
private fun ForcedActionDialogMobile(
    title: String,
    message: String,
    buttonText: String,
    onAction: () -> Unit
) {
    // The empty dismiss callback and both DialogProperties flags together keep Back and outside
    // taps from closing the dialog.
    AlertDialog(
        onDismissRequest = { /* forced — back / outside-tap must NOT dismiss */ },
        confirmButton = {
            Button(
                onClick = onAction,
                shape = RoundedCornerShape(8.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = MaterialTheme.colorScheme.primary,
                    contentColor = MaterialTheme.colorScheme.onPrimary
                )
            ) {
                Text(buttonText, fontWeight = FontWeight.Bold, letterSpacing = 1.sp)
            }
        },
        title = {
            Text(title, color = MaterialTheme.colorScheme.onBackground, fontWeight = FontWeight.Bold)
        },
        text = {
            Text(
                message,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 13.sp,
                lineHeight = 18.sp
            )
        },
        containerColor = Color(0xFF1A1A1A),
        properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false)
    )
}

/**
 * TV variant that builds its own scrim and card instead of AlertDialog so the button can be sized,
 * styled and focused for D-pad use.
 */
@Composable
private fun ForcedActionDialogTv(
    title: String,
    message: String,
    buttonText: String,
    onAction: () -> Unit
) {
    // Remembered so the same requester survives recompositions. It is handed to ForcedTvButton and
    // focused by the effect inside the dialog.
    val requester = remember { FocusRequester() }

    // usePlatformDefaultWidth = false lets the scrim Box below fill the whole screen instead of
    // the platform's default dialog width.
    Dialog(
        onDismissRequest = { /* forced — Back must NOT dismiss */ },
        properties = DialogProperties(
            dismissOnBackPress = false,
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false
        )
    ) {
        // Take D-pad/OK focus as soon as the dialog mounts so a single Center
        // press triggers the action. The effect sits in the dialog's own content, so it runs
        // once the dialog window has attached the requester.
        LaunchedEffect(Unit) {
            // Any exception from requestFocus is swallowed, and the dialog then shows without
            // initial focus.
            try { requester.requestFocus() } catch (e: Exception) { /* no-op */ }
        }
        // Full-screen scrim at 85% black that centres the card.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.85f)),
            contentAlignment = Alignment.Center
        ) {
            // The card is clamped between 560dp and 720dp wide. Padding comes after the border, so
            // the 32dp inset sits inside the outline.
            Box(
                modifier = Modifier
                    .widthIn(min = 560.dp, max = 720.dp)
                    .clip(RoundedCornerShape(16.dp))
                    .background(Color(0xFF141414))
                    .border(1.dp, Color.White.copy(alpha = 0.08f), RoundedCornerShape(16.dp))
                    .padding(32.dp)
            ) {
                Column(
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Text(
                        title,
                        color = Color.White,
                        fontSize = 28.sp,
                        fontWeight = FontWeight.Bold,
                        lineHeight = 34.sp
                    )
                    Spacer(Modifier.height(12.dp))
                    Text(
                        message,
                        color = Color.White.copy(alpha = 0.85f),
                        fontSize = 15.sp,
                        lineHeight = 22.sp
                    )
                    Spacer(Modifier.height(28.dp))
                    // Passing the dialog's requester here is what lets the mount-time effect focus
                    // this button.
                    ForcedTvButton(
                        buttonText,
                        onAction,
                        focusRequester = requester,
                        modifier = Modifier.fillMaxWidth()
                    )
                }
            }
        }
    }
}

/**
 * Focus-driven button. It only changes its look when focus changes and calls onClick on OK/Center
 * or tap.
 */
@Composable
private fun ForcedTvButton(
    text: String,
    onClick: () -> Unit,
    focusRequester: FocusRequester,
    modifier: Modifier = Modifier
) {
    // Set by onFocusChanged below; scale, background and border all read it.
    var focused by remember { mutableStateOf(false) }
    // Gaining focus animates from 1.0 to 1.05 over 180ms, so a 56dp-tall button draws at about
    // 58.8dp. Scale is a drawing effect and does not move the surrounding layout.
    val scale by animateFloatAsState(
        targetValue = if (focused) 1.05f else 1f,
        animationSpec = tween(durationMillis = 180),
        label = "forcedTvBtnScale"
    )
    // When unfocused, the button uses the primary colour at 85% alpha, so focus shows as a
    // slightly stronger fill.
    val bg = if (focused) MaterialTheme.colorScheme.primary
             else MaterialTheme.colorScheme.primary.copy(alpha = 0.85f)
    // The border is transparent and 0dp when unfocused, so only a focused button gets the 3dp
    // outline.
    val borderColor = if (focused) MaterialTheme.colorScheme.primary else Color.Transparent

    // focusRequester and onFocusChanged come before clickable, which provides the focusable node.
    // Because of that order, the requester targets it and the observer sees its focus changes.
    Box(
        modifier = modifier
            .height(56.dp)
            .scale(scale)
            .clip(RoundedCornerShape(10.dp))
            .background(bg)
            .border(if (focused) 3.dp else 0.dp, borderColor, RoundedCornerShape(10.dp))
            .focusRequester(focusRequester)
            .onFocusChanged { focused = it.isFocused }
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text,
            color = MaterialTheme.colorScheme.onPrimary,
            fontSize = 14.sp,
            fontWeight = FontWeight.Black,
            letterSpacing = 1.5.sp
        )
    }
}
