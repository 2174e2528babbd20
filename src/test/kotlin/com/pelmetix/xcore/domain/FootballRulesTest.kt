/*
 * Checks the football rules with fixed data: which live channels a broadcast name matches, which
 * broadcasters are streaming apps, which matches are highlighted, and how a match DTO becomes a
 * domain match. The match helper builds a scheduled match in which only the championship and team
 * names vary, so each highlight case turns on those names alone.
 */
package com.pelmetix.xcore.domain

import com.pelmetix.xcore.data.model.FootballBroadcast
import com.pelmetix.xcore.data.model.FootballMatch
import com.pelmetix.xcore.data.model.FootballMatchDto
import com.pelmetix.xcore.data.model.FootballTeam
import com.pelmetix.xcore.data.model.ScheduleDto
import com.pelmetix.xcore.data.model.TeamDto
import com.pelmetix.xcore.data.model.XtreamLiveStream
import com.pelmetix.xcore.data.model.toDomain
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FootballRulesTest {
    @After fun tearDown() = stopKoin()


    private fun match(champ: String, home: String, away: String) = FootballMatch(
        1, champ, "2026-12-15", "terça", "16:00", FootballTeam(home, null), FootballTeam(away, null),
        null, null, false, null, "Agendado", emptyList(),
    )

    @Test fun channelMatcherUsesAliasesAndSkipsStreamingApps() {
        val channels = listOf("SPORTV HD", "SporTV2 FHD", "ESPN 4", "Globo SP", "Premiere Clubes")
            .mapIndexed { i, n -> XtreamLiveStream(name = n, streamId = i) }
        // Returns the names of the channels the matcher picks for a broadcast with the given name.
        fun names(b: String) = ChannelMatcher.findMatchingChannels(FootballBroadcast(b, null, "api"), channels).map { it.name }

        // Spaces around the name are ignored, and a channel written without a space before the 2
        // still matches. Channels of the same network without the 2 do not match.
        assertEquals(listOf("SporTV2 FHD"), names(" SporTV 2 "))
        // A bare network name matches its regional channel.
        assertEquals(listOf("Globo SP"), names("Globo"))
        assertEquals(listOf("Premiere Clubes"), names("Premiere Clubes"))
        // A streaming-app broadcaster matches no channel, even though one channel begins with the
        // same letters.
        assertEquals(emptyList<String>(), names("Globoplay"))
        // A name in the YT(...) form counts as a streaming app, while a plain channel name does
        // not.
        assertTrue(ChannelMatcher.isStreamingApp(FootballBroadcast("YT(CazéTV)", null, "api")))
        assertFalse(ChannelMatcher.isStreamingApp(FootballBroadcast("Maxx", null, "api")))
    }

    @Test fun highlightsBrazilianChampionsAndPremierMatches() {
        // A regional cup, or a continental match with a Brazilian club, counts as Brazilian. A
        // foreign league between foreign clubs does not.
        assertTrue(MatchHighlightDetector.isBrazilianMatch(match("Copa do Nordeste", "Bahia", "Sport")))
        assertTrue(MatchHighlightDetector.isBrazilianMatch(match("Libertadores", "Flamengo", "River Plate")))
        assertFalse(MatchHighlightDetector.isBrazilianMatch(match("La Liga", "Real Madrid", "Getafe")))
        // Only some foreign competitions are home highlights: the two used here are, and the
        // league in the third case is not.
        assertTrue(MatchHighlightDetector.isHomeHighlight(match("UEFA Champions League", "Bayern", "Inter")))
        assertTrue(MatchHighlightDetector.isHomeHighlight(match("Premier League", "Arsenal", "Chelsea")))
        assertFalse(MatchHighlightDetector.isHomeHighlight(match("Serie A", "Roma", "Lazio")))
        // BrazilDetector recognises a state championship by its name, even with placeholder team
        // names.
        assertTrue(BrazilDetector.isBrazilianMatch(match("Campeonato Paulista", "X", "Y")))
    }

    @Test fun matchDtoMapsTimeAndTeamsOrIsDropped() {
        val dto = FootballMatchDto(
            matchId = 9,
            schedule = ScheduleDto(date = "2026-12-15", time = "16:00:00"),
            home = TeamDto(fullName = "Clube de Regatas do Flamengo", shortName = " "),
            away = TeamDto(shortName = "Vasco", crestUrl = "http://c/v.png"),
        )
        // The time loses its seconds, the full name is used when the short name is blank, and a
        // missing championship shows as "Outros". A DTO with an empty team or no date maps to
        // null.
        val m = dto.toDomain()!!
        assertEquals("16:00", m.time)
        assertEquals("Clube de Regatas do Flamengo", m.home.name)
        assertEquals("http://c/v.png", m.away.crestUrl)
        assertEquals("Outros", m.championshipName)
        assertEquals("16:00", m.timeLabel)
        assertNull(dto.copy(away = TeamDto()).toDomain())
        assertNull(dto.copy(schedule = ScheduleDto(time = "16:00")).toDomain())
    }
}
