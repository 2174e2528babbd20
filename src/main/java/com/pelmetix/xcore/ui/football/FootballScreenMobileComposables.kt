/*
 * Supplies button content lambdas with a RowScope receiver, which matches Material button content
 * slots; each one draws fixed uppercase text in labelLarge with 1sp letter spacing.
 */
package com.pelmetix.xcore.ui.football

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

val retryButtonLabel: @Composable RowScope.() -> Unit = {
    Text(
        "TENTAR NOVAMENTE",
        letterSpacing = 1.sp,
        style = MaterialTheme.typography.labelLarge
    )
}

val updateButtonLabel: @Composable RowScope.() -> Unit = {
    Text(
        "ATUALIZAR",
        letterSpacing = 1.sp,
        style = MaterialTheme.typography.labelLarge
    )
}
