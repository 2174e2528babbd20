/*
 * Supplies one of two fixed sets of layout sizes, chosen during composition from LocalIsTv, so the
 * same screen code lays out for phones or TVs. Both sets are built once with the object; current
 * picks between them on each read.
 */
package com.pelmetix.xcore.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Adaptive dimension values for mobile vs TV layouts.
 * Screens should reference these via [current] instead of
 * hard-coding dp values.
 */
object TvDimensions {

    /**
     * Groups every size a screen reads, so switching form factor swaps all values together.
     */
    data class Dimensions(
        val screenPadding: Dp,
        val verticalSpacing: Dp,
        val liveGridColumns: Int,
        val moviesGridColumns: Int,
        val gridSpacing: Dp,
        val gridVerticalSpacing: Dp,
        val sideNavCollapsedWidth: Dp,
        val sideNavExpandedWidth: Dp,
        val titleFontSize: TextUnit,
        val cardPadding: Dp,
        val heroMaxHeight: Dp,
        val posterCardWidth: Dp,
    )

    /**
     * Both side navigation widths are 0.dp, so phone layouts reserve no rail space.
     */
    private val mobile = Dimensions(
        screenPadding = 20.dp,
        verticalSpacing = 16.dp,
        liveGridColumns = 2,
        moviesGridColumns = 3,
        gridSpacing = 12.dp,
        gridVerticalSpacing = 16.dp,
        sideNavCollapsedWidth = 0.dp,
        sideNavExpandedWidth = 0.dp,
        titleFontSize = 28.sp,
        cardPadding = 8.dp,
        heroMaxHeight = 280.dp,
        posterCardWidth = 120.dp,
    )

    /**
     * TV values are larger except posterCardWidth, which is 95.dp against 120.dp on mobile.
     */
    private val tv = Dimensions(
        screenPadding = 48.dp,
        verticalSpacing = 24.dp,
        liveGridColumns = 4,
        moviesGridColumns = 6,
        gridSpacing = 16.dp,
        gridVerticalSpacing = 40.dp,
        sideNavCollapsedWidth = 72.dp,
        sideNavExpandedWidth = 240.dp,
        titleFontSize = 32.sp,
        cardPadding = 12.dp,
        heroMaxHeight = 480.dp,
        posterCardWidth = 95.dp,
    )

    /**
     * Returns the appropriate [Dimensions] based on the device form factor.
     */
    val current: Dimensions
        /**
         * Readable only inside a composable because it reads LocalIsTv.current; returns tv when
         * that is true, otherwise mobile.
         */
        @Composable get() = if (LocalIsTv.current) tv else mobile
}
