/*
 * Holds one football match for display and maps API records into it, discarding matches whose
 * teams, schedule or date are absent. During mapping, nullable fields and blank strings from the
 * API become defaults or null, and the derived labels read those results.
 */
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
    /**
     * Live status takes priority, then a finished status, then the kickoff time; a live match with
     * minute "45" gives "AO VIVO 45'".
     */
    val timeLabel: String
        get() = when {
            isLive && !minute.isNullOrBlank() -> "AO VIVO ${minute}'"
            isLive -> "AO VIVO"
            statusLabel.equals("Encerrado", ignoreCase = true) -> "ENCERRADO"
            statusLabel.equals("Finalizado", ignoreCase = true) -> "ENCERRADO"
            time != null -> time
            else -> "A definir"
        }

    val hasBroadcasts: Boolean
        get() = broadcasts.isNotEmpty()
}

/** Maps the API DTO into the domain model, or null when a team or the date is missing. */
fun FootballMatchDto.toDomain(): FootballMatch? {
    val homeTeam = home?.toDomain() ?: return null
    val awayTeam = away?.toDomain() ?: return null
    val sch = schedule ?: return null
    val rawDate = sch.date ?: return null
    // Seconds are cut only when the result is five characters: "20:00:00" becomes "20:00", while
    // "20:00" would become "20" and so stays as is; a blank time becomes null.
    val rawTime = sch.time
        ?.takeIf { it.isNotBlank() }
        ?.let { t -> t.substringBeforeLast(":").takeIf { it.length == 5 } ?: t }
    return FootballMatch(
        id = matchId,
        championshipName = championship?.name?.takeIf { it.isNotBlank() } ?: "Outros",
        date = rawDate,
        dayOfWeek = sch.dayOfWeek ?: "",
        time = rawTime,
        home = homeTeam,
        away = awayTeam,
        homeScore = score?.home,
        awayScore = score?.away,
        isLive = matchStatus?.live ?: false,
        minute = matchStatus?.minute,
        statusLabel = matchStatus?.status ?: "Agendado",
        broadcasts = broadcasts.mapNotNull { it.toDomain() },
        isBrazilian = false,
    )
}

private fun TeamDto.toDomain(): FootballTeam? {
    // Falls back to the full name; with neither, the team is null and the whole match is dropped.
    val shortName = shortName?.takeIf { it.isNotBlank() } ?: fullName?.takeIf { it.isNotBlank() }
    if (shortName == null) return null
    return FootballTeam(
        name = shortName,
        crestUrl = crestSvg?.takeIf { it.isNotBlank() } ?: crestUrl?.takeIf { it.isNotBlank() },
    )
}

private fun BroadcastDto.toDomain(): FootballBroadcast? {
    // A nameless broadcast returns null and is filtered out by the mapNotNull in the match mapper.
    val n = name?.takeIf { it.isNotBlank() } ?: return null
    return FootballBroadcast(
        name = n,
        logoUrl = logoUrl?.takeIf { it.isNotBlank() },
        source = source ?: "desconhecido",
    )
}
