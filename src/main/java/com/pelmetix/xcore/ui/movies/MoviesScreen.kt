/*
 * Chooses the movies layout during composition by reading LocalIsTv, then forwards the click
 * callbacks and bottom padding unchanged to either the TV or the mobile variant.
 */
package com.pelmetix.xcore.ui.movies

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.pelmetix.xcore.ui.theme.LocalIsTv

@Composable
fun MoviesScreen(
    onMovieClick: (vodId: Int, name: String) -> Unit = { _, _ -> },
    onCategoryClick: (categoryId: String, categoryName: String) -> Unit = { _, _ -> },
    onAccountClick: () -> Unit = {},
    bottomPadding: Dp = 0.dp
) {
    val isTv = LocalIsTv.current
    if (isTv) {
        // onAccountClick is not passed on this path, so it only has an effect in the mobile
        // layout.
        MoviesScreenTv(onMovieClick = onMovieClick, onCategoryClick = onCategoryClick, bottomPadding = bottomPadding)
    } else {
        MoviesScreenMobile(onMovieClick = onMovieClick, onCategoryClick = onCategoryClick, onAccountClick = onAccountClick, bottomPadding = bottomPadding)
    }
}
