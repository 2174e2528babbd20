package com.pelmetix.xcore.data.model

/** Maps the API DTO into the domain model, or null when a team or the date is missing. */
fun FootballMatchDto.toDomain(): FootballMatch? {
    val homeTeam = home?.toDomain() ?: return null
    val awayTeam = away?.toDomain() ?: return null
    val sch = schedule ?: return null
    val rawDate = sch.date ?: return null
    // Seconds are trimmed, so "16:00:00" becomes "16:00". "16:00" stays as is, since cutting it
    // would leave "16". A blank time becomes null.
    val rawTime = sch.time
        ?.takeIf { it.isNotBlank() }
        ?.let { t -> t.substringBeforeLast(":").takeIf { it.length == 5 } ?: t }
    return FootballMatch(
        matchId = matchId,
        championshipName = championship?.name?.takeIf { it.isNotBlank() } ?: "Outros",
        rawDate = rawDate,
        dayOfWeek = sch.dayOfWeek ?: "",
        venueTime = rawTime,
        home = homeTeam,
        away = awayTeam,
        scoreHome = score?.home,
        scoreAway = score?.away,
        isLive = matchStatus?.live ?: false,
        minute = matchStatus?.minute,
        matchStatusLabel = matchStatus?.status ?: "Agendado",
        broadcasts = broadcasts.mapNotNull { it.toDomain() },
        false,
    )
}

private fun TeamDto.toDomain(): FootballTeam? {
    // The short name falls back to the full name. A team with neither returns null, which drops
    // the whole match.
    val shortName = shortName?.takeIf { it.isNotBlank() } ?: fullName?.takeIf { it.isNotBlank() }
    if (shortName == null) return null
    return FootballTeam(
        shortName = shortName,
        crestUrl = crestSvg?.takeIf { it.isNotBlank() } ?: crestUrl?.takeIf { it.isNotBlank() },
    )
}

private fun BroadcastDto.toDomain(): FootballBroadcast? {
    // Unnamed broadcasts are skipped one by one without rejecting the match.
    val n = name?.takeIf { it.isNotBlank() } ?: return null
    return FootballBroadcast(
        name = n,
        logoUrl = logoUrl?.takeIf { it.isNotBlank() },
        source = source ?: "desconhecido",
    )
}
