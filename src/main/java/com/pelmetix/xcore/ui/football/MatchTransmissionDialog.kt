/*
 * Builds two Material3 dialogs for remote-driven navigation. One shows a football match's header
 * and lists its broadcasts; the other lists the live streams to pick from for one broadcast. Each
 * dialog reports a pick through its callback and never hides itself, so the caller decides when to
 * stop showing it. Both keep a FocusRequester, attach it to the first row's modifier, and request
 * focus from a LaunchedEffect so navigation starts on that row. The private row composables share
 * one layout: a round icon or two-letter fallback, a one-line name and a play glyph.
 */
package com.pelmetix.xcore.ui.football

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.SubcomposeAsyncImage
import com.pelmetix.xcore.data.model.FootballBroadcast
import com.pelmetix.xcore.data.model.FootballMatch
import com.pelmetix.xcore.data.model.XtreamLiveStream
import com.pelmetix.xcore.ui.theme.tvFocusable

/**
 * Shows the match header and one row per broadcast. A click passes that row's broadcast to
 * onBroadcastClick, while the close button and outside taps both call onDismiss.
 */
@Composable
fun MatchTransmissionDialog(
    match: FootballMatch,
    onBroadcastClick: (FootballBroadcast) -> Unit,
    onDismiss: () -> Unit,
) {
    // remember keeps the same requester across recompositions, so the one attached to the first
    // row is the one that gets focused.
    val firstBroadcastFocus = remember { FocusRequester() }

    // Keyed on match.id, so the effect runs once per match shown and recompositions for the same
    // match do not pull focus back to the first row.
    LaunchedEffect(match.id) {
        // Any exception from the focus request is swallowed, so a failed request leaves focus
        // where it was instead of crashing the dialog.
        try {
            // With no broadcasts, no row carries the requester, so the request is skipped.
            if (match.broadcasts.isNotEmpty()) firstBroadcastFocus.requestFocus()
        } catch (_: Exception) {
        }
    }

    AlertDialog(
        onDismissRequest = onDismiss,
        containerColor = Color(0xFF1A1A1A),
        title = {
            Column {
                Text(
                    text = match.championshipName.uppercase(),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall,
                    fontWeight = FontWeight.Bold,
                    letterSpacing = 1.sp,
                )
                Spacer(Modifier.height(4.dp))
                // Forms the title from both team names, for example "Flamengo × Palmeiras".
                Text(
                    text = "${match.home.name} × ${match.away.name}",
                    color = Color.White,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleMedium,
                )
                Spacer(Modifier.height(2.dp))
                Text(
                    text = match.timeLabel,
                    color = MaterialTheme.colorScheme.primary,
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.labelMedium,
                )
            }
        },
        text = {
            if (match.broadcasts.isEmpty()) {
                // The empty case draws only this message, so there is nothing to focus and no
                // broadcast can be picked.
                Text(
                    text = "Sem transmissão disponível para este jogo.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )
            } else {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(
                        text = "ASSISTIR EM:",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall,
                        fontWeight = FontWeight.Bold,
                        letterSpacing = 1.sp,
                    )
                    // Only index 0 gets the focusRequester modifier; every other row gets a plain
                    // Modifier.
                    match.broadcasts.forEachIndexed { index, broadcast ->
                        BroadcastItem(
                            broadcast = broadcast,
                            onClick = { onBroadcastClick(broadcast) },
                            modifier = if (index == 0) Modifier.focusRequester(firstBroadcastFocus) else Modifier,
                        )
                    }
                }
            }
        },
        confirmButton = {
            TextButton(onClick = onDismiss, content = closeButtonLabel)
        },
    )
}

/**
 * Renders one broadcast as a clickable row. The caller's modifier is the first link in the chain,
 * so a requester passed in attaches to this row.
 */
@Composable
private fun BroadcastItem(
    broadcast: FootballBroadcast,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    // clip comes before background and clickable, so both the fill and the click indication follow
    // the 8dp rounded shape. Padding comes last, so it sits inside the clickable area.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .tvFocusable(shape = RoundedCornerShape(8.dp))
            .clip(RoundedCornerShape(8.dp))
            .background(Color(0xFF2A2A2A))
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Logo/initials box
        Box(
            modifier = Modifier
                .size(36.dp)
                .clip(CircleShape)
                .background(Color(0xFF0A0A0A)),
            contentAlignment = Alignment.Center,
        ) {
            // A null, empty or whitespace-only logoUrl skips the image request and goes straight
            // to the initials.
            if (!broadcast.logoUrl.isNullOrBlank()) {
                // If the image fails to load, the error slot shows the same initials as the
                // no-logo branch, so a row never ends up without a mark.
                SubcomposeAsyncImage(
                    model = broadcast.logoUrl,
                    contentDescription = broadcast.name,
                    modifier = Modifier.size(28.dp),
                    loading = dialogLoadingIcon,
                    error = {
                        Text(
                            text = broadcast.name.take(2).uppercase(),
                            color = MaterialTheme.colorScheme.primary,
                            fontSize = 11.sp,
                            fontWeight = FontWeight.Black,
                        )
                    },
                    contentScale = ContentScale.Fit,
                )
            } else {
                // Shows the first two characters, uppercased: "sportv" gives "SP", and a
                // one-character name gives just that character.
                Text(
                    text = broadcast.name.take(2).uppercase(),
                    color = MaterialTheme.colorScheme.primary,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Black,
                )
            }
        }
        Spacer(Modifier.width(12.dp))
        // weight(1f) gives the name all the width left over, which keeps the play glyph at the
        // right edge. A long name is cut to one line with an ellipsis.
        Text(
            text = broadcast.name,
            modifier = Modifier.weight(1f),
            color = Color.White,
            fontWeight = FontWeight.Medium,
            maxLines = 1,
            overflow = androidx.compose.ui.text.style.TextOverflow.Ellipsis,
            style = MaterialTheme.typography.bodyMedium,
        )
        Text(
            text = "▶",
            color = MaterialTheme.colorScheme.primary,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.labelLarge,
        )
    }
}

/**
 * Lists the streams passed in for one broadcast. A click passes that stream to onChannelClick,
 * while the cancel button and outside taps call onDismiss.
 */
@Composable
fun MultipleChannelsDialog(
    broadcast: FootballBroadcast,
    channels: List<XtreamLiveStream>,
    onChannelClick: (XtreamLiveStream) -> Unit,
    onDismiss: () -> Unit,
) {
    // Same pattern as the match dialog: one remembered requester that is later attached to the
    // first channel row.
    val firstChannelFocus = remember { FocusRequester() }

    // Keyed on broadcast.name, so a new channels list under the same name does not run the focus
    // request again.
    LaunchedEffect(broadcast.name) {
        try {
            // Skipped when the list is empty, and any exception from the request is swallowed.
            if (channels.isNotEmpty()) firstChannelFocus.requestFocus()
        } catch (_: Exception) {
        }
    }

    AlertDialog(
        onDismissRequest = onDismiss,
        containerColor = Color(0xFF1A1A1A),
        title = {
            Text(
                text = "Escolha o canal ${broadcast.name}",
                color = Color.White,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium,
            )
        },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Unlike the match dialog, an empty channels list shows no message, only the title
                // and the cancel button.
                channels.forEachIndexed { index, stream ->
                    ChannelItem(
                        channel = stream,
                        onClick = { onChannelClick(stream) },
                        modifier = if (index == 0) Modifier.focusRequester(firstChannelFocus) else Modifier,
                    )
                }
            }
        },
        confirmButton = {
            TextButton(onClick = onDismiss, content = cancelButtonLabel)
        },
    )
}

/**
 * Same layout and modifier order as BroadcastItem, but it reads the icon from streamIcon and the
 * label from the stream's name.
 */
@Composable
private fun ChannelItem(
    channel: XtreamLiveStream,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .tvFocusable(shape = RoundedCornerShape(8.dp))
            .clip(RoundedCornerShape(8.dp))
            .background(Color(0xFF2A2A2A))
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(36.dp)
                .clip(CircleShape)
                .background(Color(0xFF0A0A0A)),
            contentAlignment = Alignment.Center,
        ) {
            // A null or blank streamIcon skips the image request and shows the initials. A failed
            // load falls back to the same initials through the error slot.
            if (!channel.streamIcon.isNullOrBlank()) {
                SubcomposeAsyncImage(
                    model = channel.streamIcon,
                    contentDescription = channel.name,
                    modifier = Modifier.size(28.dp),
                    loading = dialogLoadingIconAlt,
                    error = {
                        Text(
                            text = channel.name.take(2).uppercase(),
                            color = MaterialTheme.colorScheme.primary,
                            fontSize = 11.sp,
                            fontWeight = FontWeight.Black,
                        )
                    },
                    contentScale = ContentScale.Fit,
                )
            } else {
                Text(
                    text = channel.name.take(2).uppercase(),
                    color = MaterialTheme.colorScheme.primary,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Black,
                )
            }
        }
        Spacer(Modifier.width(12.dp))
        // Takes the remaining row width and is cut to one line with an ellipsis, so the play glyph
        // always stays visible.
        Text(
            text = channel.name,
            modifier = Modifier.weight(1f),
            color = Color.White,
            fontWeight = FontWeight.Medium,
            maxLines = 1,
            overflow = androidx.compose.ui.text.style.TextOverflow.Ellipsis,
            style = MaterialTheme.typography.bodyMedium,
        )
        Text(
            text = "▶",
            color = MaterialTheme.colorScheme.primary,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.labelLarge,
        )
    }
}
