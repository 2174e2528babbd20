/*
 * Provides the two full-screen placeholder states for a series category: a centred spinner while
 * its series load, and a padded centred message when the category has no series.
 */
package com.pelmetix.xcore.ui.series

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Centred spinner shown while a category's series load. */
@Composable
fun SeriesCategoryLoading() {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(color = MaterialTheme.colorScheme.primary)
    }
}

/** Centred notice for a category with no series. */
@Composable
fun SeriesCategoryEmpty() {
    // The 32 dp padding keeps the message away from the screen edges when the text wraps.
    Box(Modifier.fillMaxSize().padding(32.dp), contentAlignment = Alignment.Center) {
        Text("Nenhuma série nesta categoria", color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}
