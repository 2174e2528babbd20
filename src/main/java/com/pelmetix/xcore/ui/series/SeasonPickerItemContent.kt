/*
 * Renders one row of a lazy season list: the season at the given index. The row is tinted and
 * check-marked when it equals selectedSeason, and drawn on a dark neutral background otherwise.
 * Focus handling gives firstItemFocus to the row that should take initial focus and a plain
 * focusable modifier to every other row. Tapping a row calls onSeasonSelected with that season
 * through a remembered SeasonSelectAction. The same changed/dirty bookkeeping as in the
 * related-series item decides whether the row body runs or the previous output is kept.
 */
package com.pelmetix.xcore.ui.series

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.InternalComposeApi
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.remember
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.pelmetix.xcore.ui.theme.tvFocusable
import com.pelmetix.xcore.ui.theme.tvFocusableWith

/**
 * items supplies the season for each index. availableSeasons is read only for its first element,
 * so its order decides which row gets default focus.
 */
@OptIn(InternalComposeApi::class)
class SeasonPickerItemContent(
    private val items: List<Int>,
    private val selectedSeason: Int?,
    private val availableSeasons: List<Int>,
    private val firstItemFocus: FocusRequester,
    private val onSeasonSelected: (Int) -> Unit,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {

    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        // Record which arguments changed since the last composition.
        var dirty = changed
        // If the caller gave no flag for scope, the composer is asked: 0b0100 means changed and
        // 0b0010 means unchanged.
        if (dirty and 0b0110 == 0) {
            dirty = dirty or
                if (composer.changed(scope)) {
                    0b0100
                } else {
                    0b0010
                }
        }
        // The same check for index, using bits 0b00100000 and 0b00010000.
        if (dirty and 0b00110000 == 0) {
            dirty = dirty or
                if (composer.changed(index)) {
                    0b00100000
                } else {
                    0b00010000
                }
        }
        // Example: changed 0 with scope and index both unchanged gives dirty 0b00010010. This is
        // not 0b10010010, so the row body runs.
        if (composer.shouldExecute(
                dirty and 0b10010011 != 0b10010010,
                dirty and 0b00000001,
            )
        ) {
            if (isTraceInProgress()) {
                traceEventStart(
                    802480018,
                    dirty,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)",
                )
            }
            // An index outside items throws IndexOutOfBoundsException.
            val season = this@SeasonPickerItemContent.items[index]
            composer.startReplaceGroup(-1398567212)
            sourceInformation(
                composer,
                "CN(season)*834@30482L28,824@29947L1798:SeriesDetailScreenMobile.kt#2s0gu3",
            )

            // When selectedSeason is null, no row counts as selected.
            val isSelected = season == this@SeasonPickerItemContent.selectedSeason
            // If availableSeasons is empty, firstOrNull gives null, which matches no season, so no
            // row takes the focus requester in the no-selection case.
            val isFirstAvailable = season == this@SeasonPickerItemContent.availableSeasons.firstOrNull()
            val shape = RoundedCornerShape(8.dp)
            // The selected season, or the first one when nothing is selected, gets the initial focus.
            val focusModifier = if (isSelected) {
                Modifier.tvFocusableWith(this@SeasonPickerItemContent.firstItemFocus, shape)
            } else if (this@SeasonPickerItemContent.selectedSeason == null && isFirstAvailable) {
                // Example: with availableSeasons [1, 2, 3] and selectedSeason null, only season 1
                // takes firstItemFocus. With selectedSeason 2, season 2 takes it instead.
                Modifier.tvFocusableWith(this@SeasonPickerItemContent.firstItemFocus, shape)
            } else {
                // Other rows are still focusable and keep the same rounded shape, but have no
                // requester.
                Modifier.tvFocusable(shape)
            }

            (@Composable {
            Row(
                modifier = focusModifier
                    .fillMaxWidth()
                    .clip(shape)
                    .background(
                        if (isSelected) {
                            // Selected rows use the theme primary color at 20% opacity; unselected
                            // rows use a fixed dark gray.
                            MaterialTheme.colorScheme.primary.copy(alpha = 0.2f)
                        } else {
                            Color(0xFF2A2A2A)
                        },
                    )
                    .clickable(
                        onClick = remember(this@SeasonPickerItemContent.onSeasonSelected, season) {
                            // Remembered with onSeasonSelected and season as keys, so the click
                            // action is reused across recompositions and rebuilt only when either
                            // key changes.
                            SeasonSelectAction(
                                this@SeasonPickerItemContent.onSeasonSelected,
                                season,
                            )
                        },
                    )
                    .padding(horizontal = 20.dp, vertical = 16.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The label takes weight 1f and fills the free width, which pushes the check mark
                // to the row's end.
                Text(
                    text = "Temporada $season",
                    style = MaterialTheme.typography.bodyLarge,
                    fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium,
                    color = if (isSelected) {
                        MaterialTheme.colorScheme.primary
                    } else {
                        MaterialTheme.colorScheme.onBackground
                    },
                    modifier = Modifier.weight(1f),
                )
                if (isSelected) {
                    Text(
                        text = "✓",
                        style = MaterialTheme.typography.titleMedium,
                        color = MaterialTheme.colorScheme.primary,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }
            } as (Composer, Int) -> Unit)(composer, 0)

            composer.endReplaceGroup()

            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {

            // Skipping keeps this row's earlier output.
            composer.skipToGroupEnd()
        }
    }
}
