package com.pelmetix.xcore.ui.update

/**
 * Each state fully describes one screen; Action carries its own click handler instead of a
 * separate callback.
 */
internal sealed interface ForcedUi {
    data object Loading : ForcedUi

    data class Progress(
        val versionName: String?,
        val progressPercent: Int,
        val downloadedBytes: Long,
        val totalBytes: Long
    ) : ForcedUi

    data class Action(
        val title: String,
        val versionName: String?,
        val fileSize: Long?,
        val message: String,
        val buttonText: String,
        val isError: Boolean,
        val onAction: () -> Unit
    ) : ForcedUi
}
