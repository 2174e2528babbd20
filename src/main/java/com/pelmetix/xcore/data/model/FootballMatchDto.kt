/*
 * Maps one football match from a JSON payload with Portuguese keys onto Kotlin properties through
 * kotlinx.serialization, with nested DTOs for the championship, schedule, teams, score, status and
 * broadcasts.
 */
package com.pelmetix.xcore.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only matchId must be present. Any other absent key decodes to null, or to an empty list for
 * broadcasts, so callers must handle partly filled matches.
 */
@Serializable
data class FootballMatchDto(
    @SerialName("id_partida") val matchId: Long,
    @SerialName("campeonato") val championship: ChampionshipDto? = null,
    @SerialName("agenda") val schedule: ScheduleDto? = null,
    @SerialName("mandante") val home: TeamDto? = null,
    @SerialName("visitante") val away: TeamDto? = null,
    @SerialName("placar") val score: ScoreDto? = null,
    @SerialName("partida") val matchStatus: MatchStatusDto? = null,
    @SerialName("transmissao") val broadcasts: List<BroadcastDto> = emptyList(),
)
