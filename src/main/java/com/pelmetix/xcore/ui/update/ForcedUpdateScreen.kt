/*
 * Shows a full-screen mandatory update flow: the composable collects the view model's
 * AppUpdateState, turns each state into one of three ForcedUi shapes, and passes that value to a
 * touch layout or a TV layout, chosen by LocalIsTv. Only the state-to-UI mapping knows about
 * AppUpdateState. The two renderers see just ForcedUi, so buttons get their behaviour as a
 * prebuilt onAction lambda. Side effects run apart from rendering: one effect reacts to state
 * changes to start installation, and another collects one-shot events for as long as the screen is
 * composed. Shared atoms (pill, buttons, brand mark) and byte-formatting helpers sit below both
 * layouts.
 */
package com.pelmetix.xcore.ui.update

import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LinearProgressIndicator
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
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.pelmetix.xcore.data.repository.AppUpdateState
import com.pelmetix.xcore.ui.theme.LocalIsTv
import org.koin.compose.viewmodel.koinViewModel

/**
 * Tela fullscreen da atualização OBRIGATÓRIA.
 *
 * Lê o `AppUpdateViewModel` direto. Em `ReadyToInstall` dispara a instalação
 * automaticamente; em `Available` / `Error` exibe um único botão de ação que
 * inicia o download.
 *
 * Renderer paralelo: `ForcedUpdateScreenMobile` (toque, max-width 460) e
 * `ForcedUpdateScreenTv` (remoto, foco no CTA, card mais espaçado). O back é
 * interceptado para impedir saída sem atualizar.
 */
@Composable
fun ForcedUpdateScreen(
    viewModel: AppUpdateViewModel = koinViewModel(),
) {
    // With the default lifecycle setting, collection pauses while the lifecycle is below STARTED,
    // so state changes made in the background show up when the screen returns.
    val state by viewModel.state.collectAsStateWithLifecycle()
    val isTv = LocalIsTv.current
    val context = LocalContext.current

    // The empty handler consumes every back press while it is enabled, so the event never reaches
    // the system or any handler registered earlier.
    BackHandler(enabled = true) { /* bloqueia o back para não conseguir sair sem atualizar */ }

    // Quando o download termina, dispara a instalação.
    LaunchedEffect(state) {
        // The effect is keyed on state, so this block runs again only when the state value changes
        // by equality. A ReadyToInstall equal to the last one does not call triggerInstall a
        // second time, which leaves reinstalling to the retry button.
        when (val s = state) {
            is AppUpdateState.ReadyToInstall -> viewModel.triggerInstall(s.apkFile)
            else -> Unit
        }
    }

    LaunchedEffect(Unit) {
        // Keyed on Unit, so collection starts once, when the screen enters composition, and is
        // cancelled when it leaves. The collector keeps the context captured at that moment.
        viewModel.oneShotEvents.collect(UpdateEventCollector(context))
    }

    // Available and Error map to a download action, Downloading to Progress, and ReadyToInstall to
    // a reinstall action. Every other state maps to Loading, so the renderers never receive an
    // unhandled case.
    val ui: ForcedUi = when (val s = state) {
        // Update disponível + não baixando: prompt principal com botão CTA.
        is AppUpdateState.Available -> {
            val v = s.info.versionName
            val sz = s.info.fileSize
            val cl = s.info.changelog
            // A null, empty or whitespace-only changelog falls back to the fixed text. For
            // example, "  " is blank, so the generic sentence is shown instead.
            val msgBody = if (!cl.isNullOrBlank()) cl
                else "Uma nova versão do XCore está disponível e é necessária para continuar."
            ForcedUi.Action(
                title = "Atualização obrigatória",
                versionName = v,
                fileSize = sz,
                message = msgBody,
                buttonText = "ATUALIZAR AGORA",
                isError = false,
                onAction = { viewModel.startDownload(s.info) },
            )
        }

        // Baixando: progress bar fullscreen, sem botão.
        is AppUpdateState.Downloading ->
            ForcedUi.Progress(
                versionName = s.info.versionName,
                progressPercent = s.progressPercent,
                downloadedBytes = s.downloadedBytes,
                totalBytes = s.totalBytes,
            )

        // Baixado e aguardando instalação: o LaunchedEffect acima dispara a
        // instalação. Enquanto isso, mostra um botão para instalar de novo.
        is AppUpdateState.ReadyToInstall ->
            ForcedUi.Action(
                title = "Instalação necessária",
                versionName = s.info.versionName,
                fileSize = null,
                message = "A atualização foi baixada. Toque em instalar para continuar usando o XCore.",
                buttonText = "INSTALAR AGORA",
                isError = false,
                onAction = { viewModel.retryInstall(s.apkFile) },
            )

        // Erro: mostra mensagem + retry.
        is AppUpdateState.Error ->
            ForcedUi.Action(
                title = "Falha na atualização",
                versionName = s.info?.versionName,
                fileSize = null,
                message = s.message,
                buttonText = "TENTAR NOVAMENTE",
                isError = true,
                onAction = { s.info?.let { viewModel.startDownload(it) } },
            )

        // Demais estados: spinner fullscreen, evita UI vazia.
        else -> ForcedUi.Loading
    }

    // Both renderers receive the same ui value. The choice is re-evaluated on each recomposition,
    // so a change to LocalIsTv swaps layouts without touching the state mapping.
    if (isTv) ForcedUpdateScreenTv(ui) else ForcedUpdateScreenMobile(ui)
}

// ── Tipos compartilhados ──────────────────────────────────────────────

private sealed interface ForcedUi {
    /**
     * Only the else branch of the mapping produces this, for every state that has no dedicated
     * screen.
     */
    data object Loading : ForcedUi

    /**
     * Values are copied unchanged from Downloading. The renderers clamp the bar fraction, but the
     * percentage text shows progressPercent as it arrives.
     */
    data class Progress(
        val versionName: String,
        val progressPercent: Int,
        val downloadedBytes: Long,
        val totalBytes: Long,
    ) : ForcedUi

    /**
     * A null versionName or fileSize makes the renderers drop the matching chip or label. The
     * onAction lambda is the only link back to the view model.
     */
    data class Action(
        val title: String,
        val versionName: String?,
        val fileSize: Long?,
        val message: String,
        val buttonText: String,
        val isError: Boolean,
        val onAction: () -> Unit,
    ) : ForcedUi
}

// ── Layout mobile (toque) ─────────────────────────────────────────────

@Composable
private fun ForcedUpdateScreenMobile(ui: ForcedUi) {
    // The Column is capped at 460 dp and centred, so on wide screens the content stays a narrow
    // block in the middle.
    val c = MaterialTheme.colorScheme
    Box(
        Modifier
            .fillMaxSize()
            .background(c.background)
            .padding(28.dp),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            Modifier.widthIn(max = 460.dp).fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The brand mark appears above every mobile state. The TV layout has no equivalent.
            BrandMark()
            Spacer(Modifier.height(28.dp))
            when (ui) {
                is ForcedUi.Loading -> CircularProgressIndicator(color = c.primary)
                is ForcedUi.Progress -> {
                    Text(
                        "Baixando atualização",
                        color = c.onBackground,
                        fontSize = 20.sp,
                        fontWeight = FontWeight.Bold,
                    )
                    Spacer(Modifier.height(20.dp))
                    Text(
                        "${ui.progressPercent}%",
                        color = c.primary,
                        fontSize = 34.sp,
                        fontWeight = FontWeight.Black,
                    )
                    Spacer(Modifier.height(12.dp))
                    // The percent is divided by 100 and clamped. For example, 45 gives 0.45, 130
                    // gives 1.0 and -5 gives 0.0, so out-of-range values cannot overflow the bar.
                    LinearProgressIndicator(
                        progress = { (ui.progressPercent / 100f).coerceIn(0f, 1f) },
                        modifier = Modifier.fillMaxWidth().height(6.dp).clip(RoundedCornerShape(3.dp)),
                        color = c.primary,
                        trackColor = Color(0xFF2A2A2A),
                    )
                    Spacer(Modifier.height(12.dp))
                    // With a known total this reads like "12.0 MB de 48.0 MB". With a total of 0
                    // or less, only the downloaded amount is shown.
                    Text(
                        text = sizeLabel(ui.downloadedBytes, ui.totalBytes),
                        color = c.onSurfaceVariant,
                        fontSize = 12.sp,
                    )
                    Spacer(Modifier.height(4.dp))
                    Text(
                        "Não feche o app até terminar.",
                        color = c.onSurfaceVariant.copy(alpha = 0.7f),
                        fontSize = 11.sp,
                    )
                }
                is ForcedUi.Action -> {
                    Text(
                        ui.title,
                        color = if (ui.isError) c.error else c.onBackground,
                        fontSize = 22.sp,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center,
                    )
                    // The size pill is nested inside this check, so on mobile a file size is shown
                    // only when a version name is present too.
                    if (ui.versionName != null) {
                        Spacer(Modifier.height(10.dp))
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.Top,
                        ) {
                            Pill("v${ui.versionName}", highlighted = true)
                            if (ui.fileSize != null) Pill(formatBytes(ui.fileSize), highlighted = false)
                        }
                    }
                    Spacer(Modifier.height(18.dp))
                    // The message area is capped at 220 dp and scrolls on its own, so a long
                    // changelog cannot push the action button off the screen.
                    Box(
                        Modifier
                            .fillMaxWidth()
                            .heightIn(max = 220.dp)
                            .verticalScroll(rememberScrollState()),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        Text(
                            ui.message,
                            Modifier.fillMaxWidth(),
                            color = c.onSurfaceVariant,
                            fontSize = 14.sp,
                            textAlign = TextAlign.Center,
                            lineHeight = 20.sp,
                        )
                    }
                    Spacer(Modifier.height(28.dp))
                    PrimaryActionButton(
                        text = ui.buttonText,
                        onClick = ui.onAction,
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
            }
        }
    }
}

// ── Layout TV (remoto) ────────────────────────────────────────────────

@Composable
private fun ForcedUpdateScreenTv(ui: ForcedUi) {
    val c = MaterialTheme.colorScheme
    Box(
        Modifier
            .fillMaxSize()
            .background(c.background),
        contentAlignment = Alignment.Center,
    ) {
        // Width is held between 560 and 760 dp, with content left-aligned, to suit the TV card
        // layout.
        Column(
            Modifier
                .widthIn(min = 560.dp, max = 760.dp)
                .padding(40.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            when (ui) {
                is ForcedUi.Loading -> CircularProgressIndicator(color = c.primary)
                is ForcedUi.Progress -> {
                    Pill("BAIXANDO", highlighted = true)
                    Spacer(Modifier.height(20.dp))
                    Text(
                        "${ui.progressPercent}%",
                        color = c.primary,
                        fontSize = 56.sp,
                        fontWeight = FontWeight.Black,
                    )
                    Spacer(Modifier.height(18.dp))
                    LinearProgressIndicator(
                        progress = { (ui.progressPercent / 100f).coerceIn(0f, 1f) },
                        modifier = Modifier.fillMaxWidth().height(8.dp).clip(RoundedCornerShape(4.dp)),
                        color = c.primary,
                        trackColor = Color(0xFF2A2A2A),
                    )
                    Spacer(Modifier.height(16.dp))
                    Text(
                        text = sizeLabel(ui.downloadedBytes, ui.totalBytes),
                        color = Color.White.copy(alpha = 0.7f),
                        fontSize = 15.sp,
                    )
                    Spacer(Modifier.height(8.dp))
                    Text(
                        "Não desligue a TV até terminar.",
                        color = Color.White.copy(alpha = 0.5f),
                        fontSize = 14.sp,
                    )
                }
                is ForcedUi.Action -> {
                    // Unlike mobile, the version and the size are checked separately here, so
                    // either can appear without the other.
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Pill(if (ui.isError) "ERRO" else "↑ UPDATE", highlighted = true)
                        if (ui.versionName != null) {
                            Text(
                                "v${ui.versionName}",
                                color = Color.White,
                                fontSize = 14.sp,
                                fontWeight = FontWeight.Bold,
                            )
                        }
                        if (ui.fileSize != null) {
                            Text(
                                formatBytes(ui.fileSize),
                                color = Color.White.copy(alpha = 0.6f),
                                fontSize = 13.sp,
                            )
                        }
                    }
                    Spacer(Modifier.height(20.dp))
                    Text(
                        ui.title,
                        color = if (ui.isError) c.error else Color.White,
                        fontSize = 30.sp,
                        fontWeight = FontWeight.Bold,
                        lineHeight = 36.sp,
                    )
                    Spacer(Modifier.height(16.dp))
                    // Same scroll cap as on mobile but lower (180 dp), so the title, message and
                    // button all fit on a TV screen.
                    Box(
                        Modifier
                            .fillMaxWidth()
                            .heightIn(max = 180.dp)
                            .verticalScroll(rememberScrollState()),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        Text(
                            ui.message,
                            color = Color.White.copy(alpha = 0.85f),
                            fontSize = 16.sp,
                            lineHeight = 24.sp,
                        )
                    }
                    Spacer(Modifier.height(32.dp))
                    // These sit inside the Action branch of the when, so they are kept while
                    // successive Action values arrive (for example Available, then Error). The
                    // focus request therefore runs when the branch is entered, not again for each
                    // new Action.
                    val btnReq = remember { FocusRequester() }
                    LaunchedEffect(Unit) {
                        try {
                            // This gives the button initial focus, so a remote's centre key
                            // activates it without any navigation. An exception from requestFocus
                            // is caught and the screen simply stays unfocused.
                            btnReq.requestFocus()
                        } catch (e: Exception) {
                        }
                    }
                    // The button takes 60% of the column width, leaving the left-aligned card
                    // visibly asymmetric, as on the rest of the TV layout.
                    TvActionButton(
                        text = ui.buttonText,
                        onClick = ui.onAction,
                        requester = btnReq,
                        modifier = Modifier.fillMaxWidth(0.6f),
                    )
                }
            }
        }
    }
}

// ── Atoms compartilhados ──────────────────────────────────────────────

@Composable
private fun BrandMark() {
    Text(
        "XCORE",
        color = MaterialTheme.colorScheme.primary,
        fontSize = 26.sp,
        fontWeight = FontWeight.Black,
        letterSpacing = 4.sp,
    )
}

/**
 * A highlighted pill uses a 15%-alpha primary fill with primary text and 1 sp letter spacing.
 * Others use a fixed dark gray with onSurfaceVariant text.
 */
@Composable
private fun Pill(text: String, highlighted: Boolean) {
    val c = MaterialTheme.colorScheme
    Box(
        Modifier
            .clip(RoundedCornerShape(6.dp))
            .background(if (highlighted) c.primary.copy(alpha = 0.15f) else Color(0xFF2A2A2A))
            .padding(horizontal = 10.dp, vertical = 4.dp),
    ) {
        Text(
            text,
            color = if (highlighted) c.primary else c.onSurfaceVariant,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = if (highlighted) 1.sp else 0.sp,
        )
    }
}

/**
 * The shape is clipped before background and clickable, so both the fill and the touch ripple
 * follow the 10 dp rounded corners of the 52 dp box.
 */
@Composable
private fun PrimaryActionButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val c = MaterialTheme.colorScheme
    Box(
        modifier
            .height(52.dp)
            .clip(RoundedCornerShape(10.dp))
            .background(c.primary)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text,
            color = c.onPrimary,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = 1.sp,
        )
    }
}

/**
 * Focus is tracked in local state through onFocusChanged. It drives a 1 to 1.05 scale animated
 * over 180 ms, a full-opacity background and a 3 dp border. focusRequester and onFocusChanged come
 * before clickable, so both attach to the focus target that clickable provides.
 */
@Composable
private fun TvActionButton(
    text: String,
    onClick: () -> Unit,
    requester: FocusRequester,
    modifier: Modifier = Modifier,
) {
    val c = MaterialTheme.colorScheme
    var focused by remember { mutableStateOf(false) }
    val scale by animateFloatAsState(
        if (focused) 1.05f else 1f,
        tween(180),
        label = "forcedScreenTvBtnScale",
    )
    // When unfocused, the same primary colour is shown at 85% alpha, so focus is signalled by
    // opacity, scale and border together.
    val bg = if (focused) c.primary else c.primary.copy(alpha = 0.85f)
    Box(
        modifier
            .height(58.dp)
            .scale(scale)
            .clip(RoundedCornerShape(10.dp))
            .background(bg)
            .border(
                width = if (focused) 3.dp else 0.dp,
                color = if (focused) c.primary else Color.Transparent,
                shape = RoundedCornerShape(10.dp),
            )
            .focusRequester(requester)
            .onFocusChanged { focused = it.isFocused }
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text,
            color = c.onPrimary,
            fontSize = 15.sp,
            fontWeight = FontWeight.Black,
            letterSpacing = 1.5.sp,
        )
    }
}

// ── Helpers locais ────────────────────────────────────────────────────

private fun sizeLabel(done: Long, total: Long): String =
    if (total > 0L) "${formatBytes(done)} de ${formatBytes(total)}" else formatBytes(done)

/**
 * Uses 1024-based units, checked largest first, and formats with the default locale, so the
 * decimal separator may be a comma. For example, 1,572,864 gives "1.5 MB".
 */
private fun formatBytes(bytes: Long): String = when {
    // Zero and negative byte counts both print as "0 B".
    bytes <= 0L -> "0 B"
    // For example, 2,147,483,648 bytes is exactly 2 GiB and prints as "2.00 GB", the only unit
    // that shows two decimals.
    bytes >= 1024L * 1024L * 1024L -> "%.2f GB".format(bytes / (1024.0 * 1024.0 * 1024.0))
    bytes >= 1024L * 1024L -> "%.1f MB".format(bytes / (1024.0 * 1024.0))
    // For example, 1536 gives "1.5 KB", while 1023 falls through and prints as "1023 B".
    bytes >= 1024L -> "%.1f KB".format(bytes / 1024.0)
    else -> "$bytes B"
}
