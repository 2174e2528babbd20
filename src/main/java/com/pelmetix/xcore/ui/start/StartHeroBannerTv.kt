/*
 * Renders the top area of the TV start screen for whatever state.focusedHeroItem holds, choosing
 * one of three layouts by item kind. Movies, series and continue-watching entries get a full-bleed
 * backdrop with a title and optional overview. Matches get a crest-versus-crest layout with time
 * and broadcasters. Channels and broadcasters get a centered logo with their name. For movies and
 * series, image and overview come first from the state's id-keyed maps and only then from the
 * item's own fields.
 */
package com.pelmetix.xcore.ui.start

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.SubcomposeAsyncImage
import com.pelmetix.xcore.data.model.FootballMatch

/** Hero do topo da Home TV: mostra o item em foco (filme, série, jogo, canal). */
@Composable
fun StartHeroBannerTv(state: StartState, modifier: Modifier = Modifier) {
    Box(modifier) {
        // Image fallbacks: a movie uses the map backdrop, then its cover, then its stream icon. A
        // series uses the map backdrop, then the first backdropPath entry, then its cover. For
        // example, a series with no map entry and an empty backdropPath gets null from firstOrNull
        // and falls through to its cover.
        when (val item = state.focusedHeroItem) {
            is FocusedHeroItem.Movie -> HeroBackdropTv(
                title = item.movie.name,
                imageUrl = state.tmdbBackdropByMovieId[item.movie.streamId] ?: item.movie.cover ?: item.movie.streamIcon,
                overview = state.tmdbOverviewByMovieId[item.movie.streamId]
            )
            is FocusedHeroItem.Series -> HeroBackdropTv(
                title = item.series.name,
                imageUrl = state.tmdbBackdropBySeriesId[item.series.seriesId] ?: item.series.backdropPath?.firstOrNull() ?: item.series.cover,
                overview = state.tmdbOverviewBySeriesId[item.series.seriesId] ?: item.series.plot
            )
            is FocusedHeroItem.ContinueWatching -> HeroBackdropTv(item.progress.title, item.progress.streamIcon, item.progress.resumeLabel)
            is FocusedHeroItem.Match -> HeroMatchTv(item.match)
            is FocusedHeroItem.Channel -> HeroLogoTv(item.channel.streamIcon, item.channel.name)
            is FocusedHeroItem.Broadcaster -> HeroLogoTv(item.card.logoUrl, item.card.displayName)
            // Empty draws nothing, leaving only the caller-sized box.
            FocusedHeroItem.Empty -> Unit
        }
    }
}

@Composable
private fun HeroBackdropTv(title: String, imageUrl: String?, overview: String?) {
    // The children stack in order: image, then gradient, then text, so the text is drawn on top.
    Box(Modifier.fillMaxSize()) {
        SubcomposeAsyncImage(
            model = imageUrl,
            contentDescription = title,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
            loading = ComposableSingletonsStartHeroBannerTv.backdropLoadingPlaceholder,
            error = ComposableSingletonsStartHeroBannerTv.backdropErrorPlaceholder
        )
        // The gradient darkens toward the bottom, where the title and overview sit, over whatever
        // image loaded.
        Box(
            Modifier
                .fillMaxSize()
                .background(Brush.verticalGradient(listOf(Color.Transparent, Color(0xFF0A0A0A))))
        )
        // The text is held to 60% of the width at the bottom-left, so a long title wraps before
        // reaching the right side.
        Column(
            Modifier
                .align(Alignment.BottomStart)
                .fillMaxWidth(0.6f)
                .padding(32.dp)
        ) {
            Text(title, color = Color.White, fontSize = 28.sp, fontWeight = FontWeight.Bold, maxLines = 2, overflow = TextOverflow.Ellipsis)
            // A null or blank overview leaves the title alone.
            if (!overview.isNullOrBlank()) {
                Text(overview, color = Color.White.copy(alpha = 0.7f), fontSize = 13.sp, maxLines = 3, overflow = TextOverflow.Ellipsis)
            }
        }
    }
}

@Composable
private fun HeroMatchTv(match: FootballMatch) {
    // spacedBy with Alignment.Bottom packs the lines at the bottom of the area with 12 dp gaps.
    Column(
        Modifier
            .fillMaxSize()
            .padding(32.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.Bottom)
    ) {
        Text(match.championshipName.uppercase(), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp, fontWeight = FontWeight.Bold)
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(16.dp)) {
            SubcomposeAsyncImage(
                model = match.home.crestUrl,
                contentDescription = match.home.name,
                modifier = Modifier.size(56.dp),
                loading = ComposableSingletonsStartHeroBannerTv.homeCrestLoadingPlaceholder
            )
            Text("${match.home.name} × ${match.away.name}", color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Bold)
            SubcomposeAsyncImage(
                model = match.away.crestUrl,
                contentDescription = match.away.name,
                modifier = Modifier.size(56.dp),
                loading = ComposableSingletonsStartHeroBannerTv.awayCrestLoadingPlaceholder
            )
        }
        Text(match.timeLabel, color = MaterialTheme.colorScheme.primary, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // Shows one logo-and-name pair per broadcast; an empty list leaves this row empty.
            match.broadcasts.forEach { broadcast ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    SubcomposeAsyncImage(
                        model = broadcast.logoUrl,
                        contentDescription = null,
                        modifier = Modifier.size(14.dp),
                        loading = ComposableSingletonsStartHeroBannerTv.broadcastLogoLoadingPlaceholder,
                        error = ComposableSingletonsStartHeroBannerTv.broadcastLogoErrorPlaceholder
                    )
                    // The leading space separates the name from the 14 dp logo.
                    Text(" ${broadcast.name}", color = Color.White, fontSize = 12.sp)
                }
            }
        }
    }
}

@Composable
private fun HeroLogoTv(logoUrl: String?, name: String) {
    Column(
        Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Fit keeps the whole logo visible inside the 140 dp square, whereas the backdrops use
        // Crop.
        SubcomposeAsyncImage(
            model = logoUrl,
            contentDescription = name,
            modifier = Modifier.size(140.dp),
            contentScale = ContentScale.Fit,
            loading = ComposableSingletonsStartHeroBannerTv.logoLoadingPlaceholder
        )
        Text(name, color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold)
    }
}
