/*
 * Draws one row of a program list: takes the program at the row index and marks it current by
 * comparing its position in programs with the given current index.
 */
package com.pelmetix.xcore.ui.channel

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.pelmetix.xcore.data.model.EpgProgram

class ProgramListItemContent(
    private val items: List<EpgProgram>,
    private val programs: List<EpgProgram>,
    private val currentIndex: Int,
    private val onPlay: () -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val program = items[index]
        // The highlight depends on the program's position in programs, not on the row index in
        // items.
        ProgramItem(
            program,
            programs.indexOf(program) == currentIndex,
            onPlay,
        )
    }
}
