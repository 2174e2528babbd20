/*
 * TV version of the update dialog: a full-screen dimmed Dialog with a centred card, whose update
 * button takes focus by itself so the D-pad works at once. While progressPercent is non-null, the
 * buttons give way to a progress bar and byte count. When it returns to null, the effect focuses
 * the update button again. Forced mode hides "DEPOIS" and ignores back and dismiss requests, and
 * outside taps never close the dialog.
 */
package com.pelmetix.xcore.ui.update

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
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
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.pelmetix.xcore.data.model.AppVersionInfo

/**
 * Diálogo de atualização do app na TV: cartão central com botões navegáveis pelo D-pad.
 */
@Composable
fun UpdateDialogTv(
    info: AppVersionInfo,
    forced: Boolean,
    progressPercent: Int? = null,
    downloadedBytes: Long = 0,
    totalBytes: Long = 0,
    onUpdateClick: () -> Unit,
    onDismiss: () -> Unit
) {
    // Remembered, so the same requester stays attached to the update button across recompositions.
    val requester = remember { FocusRequester() }
    // Keyed on whether a download runs, not on the percentage, so focus is requested once per
    // switch rather than at every progress tick.
    LaunchedEffect(progressPercent == null) {
        // runCatching covers requestFocus, which throws if the requester is not attached to a node
        // yet. During a download the button is absent, so no request is made.
        if (progressPercent == null) runCatching { requester.requestFocus() }
    }
    Dialog(
        onDismissRequest = { if (!forced) onDismiss() },
        properties = DialogProperties(dismissOnBackPress = !forced, dismissOnClickOutside = false, usePlatformDefaultWidth = false)
    ) {
        // 85% black behind the card almost hides the screen under the dialog.
        Box(Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.85f)), contentAlignment = Alignment.Center) {
            Column(
                modifier = Modifier
                    .widthIn(min = 560.dp, max = 720.dp)
                    .clip(RoundedCornerShape(16.dp))
                    .background(Color(0xFF141414))
                    .padding(32.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                Text("Nova versão ${info.versionName}", color = Color.White, fontSize = 28.sp, fontWeight = FontWeight.Bold)
                info.changelog?.takeIf { it.isNotBlank() }?.let {
                    Text(it, color = Color.White.copy(alpha = 0.85f), fontSize = 15.sp, lineHeight = 22.sp)
                }
                if (progressPercent != null) {
                    LinearProgressIndicator(progress = { progressPercent / 100f }, modifier = Modifier.fillMaxWidth())
                    Text(
                        "Baixando... $progressPercent% (${downloadedBytes / 1024} KB de ${totalBytes / 1024} KB)",
                        color = Color.White.copy(alpha = 0.7f),
                        fontSize = 14.sp
                    )
                } else {
                    Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                        // The modifier goes first in UpdateTvButton's chain, so the requester
                        // reaches the focus target that clickable adds.
                        UpdateTvButton("ATUALIZAR AGORA", onUpdateClick, Modifier.focusRequester(requester))
                        // A forced update leaves only the update button, which already holds
                        // focus.
                        if (!forced) UpdateTvButton("DEPOIS", onDismiss)
                    }
                }
            }
        }
    }
}

@Composable
private fun UpdateTvButton(text: String, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // Each button keeps its own focus flag and restyles itself from it.
    var focused by remember { mutableStateOf(false) }
    Box(
        modifier = modifier
            .height(52.dp)
            .clip(RoundedCornerShape(10.dp))
            .background(if (focused) MaterialTheme.colorScheme.primary else Color.White.copy(alpha = 0.08f))
            .border(1.dp, Color.White.copy(alpha = if (focused) 0f else 0.2f), RoundedCornerShape(10.dp))
            .onFocusChanged { focused = it.isFocused }
            .clickable(onClick = onClick)
            .padding(horizontal = 24.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text,
            color = if (focused) MaterialTheme.colorScheme.onPrimary else Color.White,
            fontSize = 14.sp,
            fontWeight = FontWeight.Black,
            letterSpacing = 1.5.sp
        )
    }
}
