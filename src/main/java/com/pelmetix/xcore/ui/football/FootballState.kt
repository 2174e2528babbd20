package com.pelmetix.xcore.ui.football

import com.pelmetix.xcore.data.model.FootballBroadcast
import com.pelmetix.xcore.data.model.FootballMatch
import com.pelmetix.xcore.data.model.XtreamLiveStream
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

data class FootballState(
    val matches: List<FootballMatch> = emptyList(),
    val isLoading: Boolean = false,
    val isRefreshing: Boolean = false,
    val errorMessage: String? = null,
    val selectedMatch: FootballMatch? = null,
    /** Canais disponíveis para o broadcast escolhido, ou null. */
    val multipleChannelsForBroadcast: List<XtreamLiveStream>? = null,
    /** Broadcast atualmente sendo resolvido. */
    val broadcastBeingResolved: FootballBroadcast? = null,
    /** Mensagem para toast. */
    val toastMessage: String? = null,
) {
    /**
     * Rebuilds the grouping on every read and depends on today's date, so matches from other days
     * give false.
     */
    val hasMatches: Boolean get() = matchesGroupedBySection().isNotEmpty()

    /**
     * Agrupa os jogos de hoje em seções:
     *   1. "⚽ DESTAQUE BR"  — jogos com equipe brasileira
     *   2. "HOJE · SÁBADO"  — demais jogos
     * Lista vazia é ignorada (não adiciona seção sem partidas).
     */
    fun matchesGroupedBySection(): Map<String, List<FootballMatch>> {
        if (matches.isEmpty()) return emptyMap()
        // Today is taken in the device's default time zone and must match the "yyyy-MM-dd" form of
        // match dates exactly.
        val todayCal = SimpleDateFormat("yyyy-MM-dd", Locale("pt", "BR"))
            .format(Calendar.getInstance().time)
        // Filter to today's matches only
        val todayMatches = matches.filter { it.date == todayCal }
        if (todayMatches.isEmpty()) return emptyMap()

        val brMatches    = todayMatches.filter { it.isBrazilian }
        val otherMatches = todayMatches.filter { !it.isBrazilian }

        // LinkedHashMap keeps insertion order, so the Brazilian section always comes before the
        // rest.
        return LinkedHashMap<String, List<FootballMatch>>().apply {
            if (brMatches.isNotEmpty())
                put("⚽ DESTAQUE BR", brMatches)
            if (otherMatches.isNotEmpty()) {
                // The label uses the first match's day only; a blank day leaves just "HOJE".
                val day = otherMatches.first().dayOfWeek
                val label = if (day.isNotBlank()) "HOJE · ${day.uppercase()}" else "HOJE"
                put(label, otherMatches)
            }
        }
    }
}
