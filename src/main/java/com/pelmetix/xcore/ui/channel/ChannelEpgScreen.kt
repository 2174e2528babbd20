/*
 * Renders a channel's program list from ChannelEpgViewModel. The screen asks the view model to
 * load streamId and streamName, then shows a spinner while loading, a message on error or empty
 * data, and otherwise a LazyColumn of ProgramItem rows. state.currentIndex decides both the
 * initial scroll position and which row is highlighted.
 */
package com.pelmetix.xcore.ui.channel

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.pelmetix.xcore.data.model.EpgProgram
import org.koin.compose.viewmodel.koinViewModel

/**
 * Programação do dia de um canal, com o programa atual destacado.
 */
@Composable
fun ChannelEpgScreen(
    streamId: Int,
    streamName: String,
    onBack: () -> Unit,
    onPlay: (Int, String) -> Unit,
) {
    val viewModel: ChannelEpgViewModel = koinViewModel()
    val state by viewModel.state.collectAsStateWithLifecycle()
    val listState = rememberLazyListState()
    val currentIndex = state.currentIndex
    // One shared action for the header button and every row, so tapping any program plays the
    // channel, never that program.
    val play = { onPlay(streamId, streamName) }

    // Keyed on streamId, so loading runs on first composition and again only for a different
    // channel id; a new streamName alone does not reload.
    LaunchedEffect(streamId) { viewModel.load(streamId, streamName) }
    // A negative currentIndex means no current program, so there is no scroll. Otherwise the list
    // jumps without animation so that item is at the top; for example, index 5 brings the sixth
    // row up.
    LaunchedEffect(currentIndex) { if (currentIndex >= 0) listState.scrollToItem(currentIndex) }

    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        Column(modifier = Modifier.fillMaxSize().statusBarsPadding()) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                TextButton(onClick = onBack, content = ComposableSingletonsChannelEpgScreenKt.backButtonContent)
                Text(
                    text = streamName,
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.Bold,
                    color = MaterialTheme.colorScheme.onBackground,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f).padding(horizontal = 8.dp)
                )
                TextButton(onClick = play, content = ComposableSingletonsChannelEpgScreenKt.playButtonContent)
            }
            when {
                // Loading is checked first, so a loading state hides any earlier error or program
                // list.
                state.isLoading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = MaterialTheme.colorScheme.primary)
                }
                // An error message wins over the empty text; with isEmpty and no error, the fixed
                // fallback text is shown.
                state.errorMessage != null || state.isEmpty -> Box(
                    Modifier.fillMaxSize().padding(32.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = state.errorMessage ?: "Sem programação disponível.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        textAlign = TextAlign.Center
                    )
                }
                else -> {
                    val programs = state.programs
                    // ProgramListItemContent receives the programs, the current index and the play
                    // action, and the items block calls it with the item scope and each index.
                    val itemContent = ProgramListItemContent(programs, programs, currentIndex, play)
                    LazyColumn(
                        state = listState,
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // ProgramListKey is given a selector that reads startEpoch. Lazy list keys
                        // must be unique, so two programs with the same start time cannot both be
                        // keyed by that value alone.
                        items(
                            count = programs.size,
                            key = ProgramListKey({ it.startEpoch }, programs),
                            contentType = ProgramListContentType(ProgramListNullContentType, programs)
                        ) { index -> itemContent(this, index) }
                    }
                }
            }
        }
    }
}

/** Linha de um programa: horário, título e descrição; o atual leva o selo "AGORA". */
@Composable
fun ProgramItem(program: EpgProgram, isCurrent: Boolean, onPlay: () -> Unit) {
    // The current program gets a translucent primary background and the others surfaceVariant; the
    // whole row is clickable and calls onPlay.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .background(
                if (isCurrent) MaterialTheme.colorScheme.primary.copy(alpha = 0.15f)
                else MaterialTheme.colorScheme.surfaceVariant
            )
            .clickable(onClick = onPlay)
            .padding(12.dp)
    ) {
        // The time column has a fixed 96 dp width so titles line up across rows. timeRange is
        // shown exactly as provided.
        Text(
            text = program.timeRange,
            style = MaterialTheme.typography.labelMedium,
            color = if (isCurrent) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.width(96.dp)
        )
        Column(modifier = Modifier.weight(1f)) {
            // The AGORA badge and its 4 dp spacer appear only for the current program.
            if (isCurrent) {
                Text(
                    text = "AGORA",
                    style = MaterialTheme.typography.labelSmall,
                    fontWeight = FontWeight.Bold,
                    color = Color.White,
                    modifier = Modifier
                        .clip(RoundedCornerShape(3.dp))
                        .background(MaterialTheme.colorScheme.error)
                        .padding(horizontal = 4.dp)
                )
                Spacer(Modifier.height(4.dp))
            }
            Text(
                text = program.title,
                style = MaterialTheme.typography.bodyLarge,
                fontWeight = if (isCurrent) FontWeight.Bold else FontWeight.Normal,
                color = MaterialTheme.colorScheme.onBackground
            )
            // A blank description is left out entirely; any other description is cut to two lines
            // with an ellipsis.
            if (program.description.isNotBlank()) {
                Text(
                    text = program.description,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
    }
}
