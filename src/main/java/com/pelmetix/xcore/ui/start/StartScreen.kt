/*
 * Chooses the TV or mobile start screen layout from the LocalIsTv composition value and hands both
 * the same padding and click callbacks unchanged. Every callback defaults to a no-op, so callers
 * pass only the ones they handle.
 */
package com.pelmetix.xcore.ui.start

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.pelmetix.xcore.ui.theme.LocalIsTv

@Composable
fun StartScreen(
    bottomPadding: Dp = 0.dp,
    onMovieClick: (streamId: Int, title: String) -> Unit = { _, _ -> },
    onSeriesClick: (seriesId: Int, title: String) -> Unit = { _, _ -> },
    onChannelClick: (streamId: Int, title: String) -> Unit = { _, _ -> },
    onSearchClick: () -> Unit = {},
    onAccountClick: () -> Unit = {},
    onMatchesClick: () -> Unit = {},
    onChannelListClick: (categoryId: String, title: String) -> Unit = { _, _ -> },
) {
    if (LocalIsTv.current) {
        // Arguments go by position, so the order here must match each callee's parameter order or
        // clicks reach the wrong handler.
        StartScreenTv(bottomPadding, onMovieClick, onSeriesClick, onChannelClick, onSearchClick, onAccountClick, onMatchesClick, onChannelListClick)
    } else {
        StartScreenMobile(bottomPadding, onMovieClick, onSeriesClick, onChannelClick, onSearchClick, onAccountClick, onMatchesClick, onChannelListClick)
    }
}
