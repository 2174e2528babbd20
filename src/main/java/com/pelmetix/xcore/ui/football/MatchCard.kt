package com.pelmetix.xcore.ui.football

import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.tween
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
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.compose.SubcomposeAsyncImage

import com.pelmetix.xcore.data.model.FootballMatch
import com.pelmetix.xcore.ui.theme.LocalIsTv
import com.pelmetix.xcore.ui.theme.tvFocusable

import java.util.Locale

@Composable
fun MatchCard(
    match: FootballMatch,
    modifier: Modifier = Modifier,
    extraModifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    val cardColor = Color(0xFF1A1A1A)
    
    // Modifier order matters: clip comes before background and clickable, so both the fill and the
    // touch ripple stay inside the rounded corners, and padding comes last so it insets only the
    // content while the whole card stays clickable.
    Column(
        modifier = modifier
            .width(if (LocalIsTv.current) 280.dp else 240.dp)
            .then(extraModifier)
            .tvFocusable(shape = RoundedCornerShape(12.dp))
            .clip(RoundedCornerShape(12.dp))
            .background(cardColor)
            .clickable(onClick = onClick)
            .padding(12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Badge Competition + Live / Time
        MatchCardHeader(match)
        
        Spacer(Modifier.height(8.dp))
        
        // Home Team Row
        TeamRow(
            teamName = match.home.name,
            crestUrl = match.home.crestUrl,
            score = match.homeScore
        )

        Spacer(Modifier.height(6.dp))

        // Away Team Row
        TeamRow(
            teamName = match.away.name,
            crestUrl = match.away.crestUrl,
            score = match.awayScore
        )
        
        // Broadcasters
        if (match.broadcasts.isNotEmpty()) {
            // The spacer sits inside the check so a card with no broadcasts has no trailing gap.
            Spacer(Modifier.height(8.dp))
            BroadcastSummary(match.broadcasts.size)
        }
    }
}

@Composable
private fun MatchCardHeader(match: FootballMatch) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Weight 1f makes the competition name fill the row and ellipsize, pushing the time or
        // live badge to the far end.
        Text(
            text = match.championshipName.uppercase(),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelSmall,
            fontWeight = FontWeight.Bold,
            letterSpacing = 1.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(1f)
        )
        
        if (match.isLive) {
            LiveBadge(match.timeLabel)
        } else {
            Text(
                text = match.timeLabel,
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.labelMedium,
                fontWeight = FontWeight.Bold
            )
        }
    }
}

@Composable
private fun LiveBadge(label: String) {
    val pulse = rememberInfiniteTransition(label = "live-pulse")
    // Alpha runs from 0.6 to 1.0 over 700 ms, then back over 700 ms because of RepeatMode.Reverse,
    // so the badge pulses smoothly instead of jumping back to dim.
    val alpha by pulse.animateFloat(
        initialValue = 0.6f,
        targetValue = 1.0f,
        animationSpec = infiniteRepeatable(tween(700), RepeatMode.Reverse),
        label = "live-alpha",
    )
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(4.dp))
            .background(Color(0xFFE53935).copy(alpha = alpha))
            .padding(horizontal = 6.dp, vertical = 2.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier
                .size(6.dp)
                .clip(CircleShape)
                .background(Color.White)
        )
        Spacer(Modifier.width(4.dp))
        Text(
            text = label,
            color = Color.White,
            fontSize = 9.sp,
            fontWeight = FontWeight.Black,
            letterSpacing = 0.5.sp,
            style = MaterialTheme.typography.labelSmall
        )
    }
}

@Composable
private fun TeamRow(teamName: String, crestUrl: String?, score: Int?) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Circular crest container; falls back to the team's initial
        Box(
            modifier = Modifier
                .size(28.dp)
                .clip(CircleShape)
                .background(Color(0xFF0A0A0A)),
            contentAlignment = Alignment.Center
        ) {
            // A null or blank URL skips the image request entirely.
            if (!crestUrl.isNullOrBlank()) {
                // The empty 24 dp loading box keeps the crest slot the same size while the image
                // loads, and a failed load shows the same initial as the no-URL branch.
                SubcomposeAsyncImage(
                    model = crestUrl,
                    contentDescription = teamName,
                    modifier = Modifier.size(24.dp),
                    loading = {
                        Box(Modifier.size(24.dp))
                    },
                    error = {
                        Text(
                            text = teamName.take(1).uppercase(),
                            color = MaterialTheme.colorScheme.primary,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Black
                        )
                    },
                    contentScale = ContentScale.Fit
                )
            } else {
                // An empty team name yields an empty initial, since take(1) of "" is "".
                Text(
                    text = teamName.take(1).uppercase(),
                    color = MaterialTheme.colorScheme.primary,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Black
                )
            }
        }
        
        Spacer(Modifier.width(8.dp))
        
        // Weight 1f lets the name take the leftover width, so scores in the home and away rows
        // line up at the right edge.
        Text(
            text = teamName,
            color = Color.White,
            style = MaterialTheme.typography.bodyMedium,
            fontWeight = FontWeight.Medium,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(1f)
        )
        
        // A null score hides the score column, leaving only the name.
        if (score != null) {
            Text(
                text = score.toString(),
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Black
            )
        }
    }
}

@Composable
private fun BroadcastSummary(count: Int) {
    // The caller only calls this with a count of at least 1, so only the singular case needs
    // special text. For example, 3 becomes "▸ 3 transmissores".
    val label = if (count == 1) "▸ 1 transmissor" else "▸ $count transmissores"
    Text(
        text = label,
        color = MaterialTheme.colorScheme.primary.copy(alpha = 0.7f),
        style = MaterialTheme.typography.labelSmall,
        fontSize = 10.sp
    )
}
