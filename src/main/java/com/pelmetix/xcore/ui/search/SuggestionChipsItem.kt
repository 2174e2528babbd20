/*
 * Renders the string at index i as a chip whose click passes that string to onChipClick.
 */
package com.pelmetix.xcore.ui.search

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

internal class SuggestionChipsItem(
    private val items: List<String>,
    private val onChipClick: (String) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        i: Int,
    ) {
        val chip = items[i]
        // Remembered per callback and chip, keeping the lambda stable across recompositions.
        val onClick = remember(onChipClick, chip) { { onChipClick(chip) } }
        SuggestionChip(label = chip, onClick = onClick)
    }
}
