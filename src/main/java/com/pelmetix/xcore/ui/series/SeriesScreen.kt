/*
 * Picks the TV or mobile series screen from LocalIsTv and forwards the click callbacks and bottom
 * padding unchanged.
 */
package com.pelmetix.xcore.ui.series

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.pelmetix.xcore.ui.theme.LocalIsTv

@Composable
fun SeriesScreen(
    onSeriesClick: (Int, String) -> Unit = { _, _ -> },
    onCategoryClick: (String, String) -> Unit = { _, _ -> },
    onAccountClick: () -> Unit = {},
    bottomPadding: Dp = 0.dp,
) {
    if (LocalIsTv.current) {
        // The TV variant takes no account callback, so onAccountClick goes unused there.
        SeriesScreenTv(onSeriesClick, onCategoryClick, bottomPadding)
    } else {
        SeriesScreenMobile(onSeriesClick, onCategoryClick, onAccountClick, bottomPadding)
    }
}
