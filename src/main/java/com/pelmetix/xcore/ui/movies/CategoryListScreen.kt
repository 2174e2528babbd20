/*
 * Chooses between the TV and mobile category list layouts from LocalIsTv and passes every argument
 * through unchanged to whichever one it calls.
 */
package com.pelmetix.xcore.ui.movies

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.pelmetix.xcore.ui.theme.LocalIsTv

@Composable
fun CategoryListScreen(
    categoryId: String,
    categoryName: String,
    onMovieClick: (movieId: Int, movieTitle: String) -> Unit = { _, _ -> },
    onBack: () -> Unit = {},
    bottomPadding: Dp = 0.dp
) {
    // This is read from the composition, so a change in the provided value recomposes this screen
    // and can swap the layout.
    val isTv = LocalIsTv.current

    if (isTv) {
        CategoryListScreenTv(
            categoryId = categoryId,
            categoryName = categoryName,
            onMovieClick = onMovieClick,
            onBack = onBack,
            bottomPadding = bottomPadding
        )
    } else {
        CategoryListScreenMobile(
            categoryId = categoryId,
            categoryName = categoryName,
            onMovieClick = onMovieClick,
            onBack = onBack,
            bottomPadding = bottomPadding
        )
    }
}
