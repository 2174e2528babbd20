/*
 * Picks the TV or mobile layout for a series category list and forwards every argument to it
 * unchanged.
 */
package com.pelmetix.xcore.ui.series

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.pelmetix.xcore.ui.theme.LocalIsTv

/**
 * The click and back callbacks default to doing nothing and bottom padding defaults to zero, so
 * callers may leave them out.
 */
@Composable
fun SeriesCategoryListScreen(
    categoryId: String,
    categoryName: String,
    onSeriesClick: (Int, String) -> Unit = { _, _ -> },
    onBack: () -> Unit = {},
    bottomPadding: Dp = 0.dp
) {
    // The choice follows whatever value LocalIsTv provides at this point in the composition.
    if (LocalIsTv.current) {
        SeriesCategoryListScreenTv(
            categoryId = categoryId,
            categoryName = categoryName,
            onSeriesClick = onSeriesClick,
            onBack = onBack,
            bottomPadding = bottomPadding
        )
    } else {
        SeriesCategoryListScreenMobile(
            categoryId = categoryId,
            categoryName = categoryName,
            onSeriesClick = onSeriesClick,
            onBack = onBack,
            bottomPadding = bottomPadding
        )
    }
}
