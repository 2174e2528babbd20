/*
 * Draws a fixed 150 by 92 dp card for one football match: a time label above a home row and an
 * away row, each with an optional crest and an optional score. TV focus styling, the rounded dark
 * background and the click handler are all applied before the 8 dp inner padding, so the whole
 * card surface responds to clicks and focus. CompactTeamRow lays out one team line and is used
 * once per side.
 */
package com.pelmetix.xcore.ui.start

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.SubcomposeAsyncImage
import com.pelmetix.xcore.data.model.FootballMatch
import com.pelmetix.xcore.data.model.FootballTeam
import com.pelmetix.xcore.ui.theme.tvFocusable

/** Card pequeno de jogo para a row "⚽ JOGOS DE HOJE". */
@Composable
fun MatchCardCompact(
    match: FootballMatch,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    // SpaceBetween spreads the three lines over the fixed height, with the time at the top and the
    // away row at the bottom.
    Column(
        modifier = modifier
            .width(150.dp)
            .height(92.dp)
            .tvFocusable(shape = RoundedCornerShape(10.dp))
            .clip(RoundedCornerShape(10.dp))
            .background(Color(0xFF1A1A1A))
            .clickable(onClick = onClick)
            .padding(8.dp),
        verticalArrangement = Arrangement.SpaceBetween
    ) {
        Text(
            text = match.timeLabel,
            color = if (match.isLive) Color(0xFFE53935) else MaterialTheme.colorScheme.primary,
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold
        )
        CompactTeamRow(match.home, match.homeScore)
        CompactTeamRow(match.away, match.awayScore)
    }
}

@Composable
private fun CompactTeamRow(team: FootballTeam, score: Int?) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The crest and its spacer are dropped together when there is no URL, so the name starts
        // at the left edge with no empty gap.
        if (!team.crestUrl.isNullOrBlank()) {
            SubcomposeAsyncImage(
                model = team.crestUrl,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                loading = ComposableSingletonsMatchCardCompact.crestLoadingPlaceholder
            )
            Spacer(Modifier.width(6.dp))
        }
        // weight(1f) gives the name the remaining width and lets it ellipsize, which keeps the
        // score at the right end.
        Text(
            text = team.name,
            color = Color.White,
            fontSize = 12.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(1f)
        )
        // A null score shows nothing rather than 0.
        if (score != null) {
            Text(score.toString(), color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold)
        }
    }
}
