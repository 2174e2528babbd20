package com.pelmetix.xcore.ui.channel

import com.pelmetix.xcore.data.model.EpgProgram

// Maps an item index to the key of the item at that position.
class ProgramListKey(
    private val key: (EpgProgram) -> Any,
    private val items: List<EpgProgram>,
) : (Int) -> Any {
    /**
     * An index outside items throws; keys must not repeat across items.
     */
    override operator fun invoke(index: Int): Any = key(items[index])
}
