/*
 * Chooses the TV or mobile account layout, passing both arguments through unchanged.
 */
package com.pelmetix.xcore.ui.account

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.pelmetix.xcore.ui.theme.LocalIsTv

@Composable
fun AccountScreen(
    onLogout: () -> Unit = {},
    bottomPadding: Dp = 0.dp
) {
    // Reading the composition local here means a changed value recomposes into the other layout.
    val isTv = LocalIsTv.current

    if (isTv) {
        AccountScreenTv(onLogout, bottomPadding)
    } else {
        AccountScreenMobile(onLogout, bottomPadding)
    }
}
