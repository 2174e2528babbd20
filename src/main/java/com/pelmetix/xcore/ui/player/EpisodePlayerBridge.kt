package com.pelmetix.xcore.ui.player

/**
 * Bridge singleton para passar contexto de episódio de séries ao player.
 *
 * O contexto guardado por [setContext] é entregue uma única vez por [consumeContext].
 */
object EpisodePlayerBridge {
    private var pending: EpisodeContext? = null

    /**
     * Overwrites any context not yet consumed, so only the latest call survives.
     */
    fun setContext(
        seriesId: Int,
        seriesName: String,
        episodeNum: Int,
        seasonNum: Int,
        containerExtension: String?,
        episodeThumbnail: String?,
        playlist: List<EpisodeRef> = emptyList(),
    ) {
        pending = EpisodeContext(seriesId, seriesName, episodeNum, seasonNum, containerExtension, episodeThumbnail, playlist)
    }

    /**
     * Clears the slot after reading, so a second call returns null until setContext runs again.
     */
    fun consumeContext(): EpisodeContext? {
        val ctx = pending
        pending = null
        return ctx
    }

    /** Referência leve a um episódio na playlist. */
    data class EpisodeRef(
        val episodeId: Int,
        val title: String,
        val episodeNum: Int,
        val seasonNum: Int,
        val containerExtension: String?,
        val thumbnail: String?,
    )

    data class EpisodeContext(
        val seriesId: Int,
        val seriesName: String,
        val episodeNum: Int,
        val seasonNum: Int,
        val containerExtension: String?,
        val episodeThumbnail: String?,
        val playlist: List<EpisodeRef> = emptyList(),
    )
}
