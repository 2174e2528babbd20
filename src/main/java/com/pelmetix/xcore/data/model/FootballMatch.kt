package com.pelmetix.xcore.data.model

data class FootballMatch(
    val id: Long,
    val championshipName: String,
    val date: String,
    val dayOfWeek: String,
    val time: String?,
    val home: FootballTeam,
    val away: FootballTeam,
    val homeScore: Int?,
    val awayScore: Int?,
    val isLive: Boolean,
    val minute: String?,
    val statusLabel: String,
    val broadcasts: List<FootballBroadcast>,
    val isBrazilian: Boolean = false
) {
    val timeLabel: String
        get() = when {
            // Live wins over status and time, so minute "45" gives "AO VIVO 45'"; a null or blank
            // minute falls back to "AO VIVO".
            isLive && !minute.isNullOrBlank() -> "AO VIVO ${minute}'"
            isLive -> "AO VIVO"
            // Both finished labels, matched in any case, show as "ENCERRADO".
            statusLabel.equals("Encerrado", ignoreCase = true) -> "ENCERRADO"
            statusLabel.equals("Finalizado", ignoreCase = true) -> "ENCERRADO"
            time != null -> time
            else -> "A definir"
        }

    val hasBroadcasts: Boolean
        get() = broadcasts.isNotEmpty()
}
