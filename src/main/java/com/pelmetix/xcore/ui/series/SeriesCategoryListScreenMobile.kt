/*
 * Shows the series of one category on a phone. A header row holds the back button and category
 * name, followed by a loading view, an empty view, or an adaptive poster grid. The screen reads
 * the SeriesViewModel state and filters the full series list down to categoryId itself. Tapping a
 * poster hands its seriesId and name to onSeriesClick.
 */
package com.pelmetix.xcore.ui.series

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.pelmetix.xcore.ui.theme.PosterAsyncImage
import com.pelmetix.xcore.ui.theme.PosterBox
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun SeriesCategoryListScreenMobile(
    categoryId: String,
    categoryName: String,
    onSeriesClick: (Int, String) -> Unit,
    onBack: () -> Unit,
    bottomPadding: Dp,
) {
    val viewModel: SeriesViewModel = koinViewModel()
    val state by viewModel.state.collectAsStateWithLifecycle()
    // remember is keyed on the list and categoryId, so the filter reruns only when one of them
    // changes, not on every recomposition. A categoryId that matches nothing leaves the list
    // empty.
    val series = remember(state.series, categoryId) { state.series.filter { it.categoryId == categoryId } }

    Column(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = onBack, content = ComposableSingletonsSeriesCategoryListScreenMobile.backButtonLabel)
            Text(
                text = categoryName,
                color = MaterialTheme.colorScheme.onBackground,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        when {
            // The loading view checks the unfiltered list, so it appears only before any series
            // have arrived. After that, an empty filtered list shows the empty view, even while
            // loading continues.
            state.isLoading && state.series.isEmpty() -> SeriesCategoryLoading()

            series.isEmpty() -> SeriesCategoryEmpty()

            else -> {
                // Adaptive(110.dp) fits as many columns of at least 110 dp as the width allows. On
                // a 392 dp screen, 360 dp remain after the side padding, and (360 + 10) / (110 +
                // 10) gives 3 columns of about 113 dp each. The bottom content padding is the
                // caller's bottomPadding plus 16 dp.
                LazyVerticalGrid(
                    columns = GridCells.Adaptive(110.dp),
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(start = 16.dp, end = 16.dp, top = 8.dp, bottom = bottomPadding + 16.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // Items key on seriesId, and each one spans a single cell.
                    items(
                        count = series.size,
                        key = ItemKeyFunction({ it.seriesId }, series),
                        span = ItemSpanFunction({ GridItemSpan(1) }, series),
                        contentType = ItemContentTypeFunction(NullKeyFunction, series),
                    ) { index ->
                        val s = series[index]
                        // The whole column, poster and title together, is the click target.
                        Column(Modifier.clickable { onSeriesClick(s.seriesId, s.name) }) {
                            PosterBox {
                                PosterAsyncImage(s.cover, s.name, loading = ComposableSingletonsSeriesCategoryListScreenMobile.posterLoadingPlaceholder)
                            }
                            Text(
                                text = s.name,
                                color = MaterialTheme.colorScheme.onBackground,
                                fontSize = 12.sp,
                                maxLines = 2,
                                overflow = TextOverflow.Ellipsis,
                                modifier = Modifier.padding(top = 4.dp),
                            )
                        }
                    }
                }
            }
        }
    }
}
