/*
 * Picks the TV or mobile home layout from the LocalIsTv composition local and passes every
 * callback and the bottom padding to it unchanged.
 */
package com.pelmetix.xcore.ui.home

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.pelmetix.xcore.ui.theme.LocalIsTv

/**
 * Each callback defaults to a no-op, so callers may supply only the events they handle.
 */
@Composable
fun HomeScreen(
    onChannelClick: (Int, String) -> Unit = { _, _ -> },
    onChannelEpgClick: (Int, String) -> Unit = { _, _ -> },
    onAccountClick: () -> Unit = {},
    onChannelListClick: (String, String) -> Unit = { _, _ -> },
    bottomPadding: Dp = 0.dp,
) {
    // If LocalIsTv changes between recompositions, Compose disposes the other branch, so that
    // layout's remembered state is lost.
    if (LocalIsTv.current) {
        // TV layout
        HomeScreenTv(onChannelClick, onChannelEpgClick, onAccountClick, onChannelListClick, bottomPadding)
    } else {
        // Non-TV layout
        HomeScreenMobile(onChannelClick, onChannelEpgClick, onAccountClick, onChannelListClick, bottomPadding)
    }
}
