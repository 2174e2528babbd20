package com.pelmetix.xcore.ui.football

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.pelmetix.xcore.ui.theme.LocalIsTv

@Composable
fun FootballScreen(
    onNavigateToChannel: (streamId: Int, channelName: String) -> Unit,
    onAccountClick: () -> Unit = {},
    bottomPadding: Dp = 0.dp
) {
    // On TV, onAccountClick is never passed on, so it has no effect there.
    if (LocalIsTv.current) {
        FootballScreenTv(onNavigateToChannel, bottomPadding)
    } else {
        FootballScreenMobile(onNavigateToChannel, onAccountClick, bottomPadding)
    }
}
