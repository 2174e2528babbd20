package com.pelmetix.xcore.domain

import com.pelmetix.xcore.data.model.FootballBroadcast
import com.pelmetix.xcore.data.model.XtreamLiveStream

/**
 * Maps a broadcast name from the API to IPTV live channels by comparing names.
 */
object ChannelMatcher {

    /**
     * Mapeamento manual: nome do canal na API -> nomes possíveis na lista live IPTV
     */
    private val tvChannelAliases = mapOf(
        // SporTV
        "sportv" to listOf("SPORTV"),
        "sportv 2" to listOf("SPORTV 2", "SPORTV2"),
        "sportv2" to listOf("SPORTV 2", "SPORTV2"),
        "sportv 3" to listOf("SPORTV 3", "SPORTV3"),
        "sportv3" to listOf("SPORTV 3", "SPORTV3"),
        "sportv 4" to listOf("SPORTV 4", "SPORTV4"),
        "sportv4" to listOf("SPORTV 4", "SPORTV4"),
        
        // Premiere
        "premiere" to listOf("PREMIERE"),
        "premiere 1" to listOf("PREMIERE 1", "PREMIERE1"),
        "premiere 2" to listOf("PREMIERE 2", "PREMIERE2"),
        "premiere 3" to listOf("PREMIERE 3", "PREMIERE3"),
        "premiere 4" to listOf("PREMIERE 4", "PREMIERE4"),
        
        // Outros canais principais
        "globo" to listOf("GLOBO", "REDE GLOBO"),
        "espn" to listOf("ESPN"),
        "espn 2" to listOf("ESPN 2", "ESPN2"),
        "espn 3" to listOf("ESPN 3", "ESPN3"),
        "espn 4" to listOf("ESPN 4", "ESPN4"),
        "band" to listOf("BAND"),
        "bandsports" to listOf("BANDSPORTS", "BAND SPORTS"),
        "sbt" to listOf("SBT"),
        "record" to listOf("RECORD"),
        "sportynet" to listOf("SPORTYNET", "SPORTY NET"),
        "sportynet+" to listOf("SPORTYNET+", "SPORTYNET +"),
        "xsports" to listOf("XSPORTS", "X SPORTS"),
        "tnt" to listOf("TNT"),
        "tnt sports" to listOf("TNT SPORTS"),
        "cazetv" to listOf("CAZETV", "CAZE TV"),
        "goat" to listOf("GOAT")
    )

    /**
     * Nomes de "canais" que são na verdade streamings/apps (não compatíveis com IPTV).
     */
    private val streamingAppNames = setOf(
        "disney+", "disney plus",
        "paramount+", "paramount plus",
        "hbo max", "max",
        "prime video", "prime vídeo", "prime vídeo",
        "cartola",
        "globoplay", "globo play",
        "ge tv", "getv",
        "youtube", "yt"
    )

    /**
     * Verifica se o broadcast é um app de streaming (não compatível com IPTV).
     */
    fun isStreamingApp(broadcast: FootballBroadcast): Boolean {
        // Trim and lowercase so " Globoplay " equals the set entry "globoplay".
        val nameLower = broadcast.name.trim().lowercase()
        // YouTube pode vir como "YT ..." ou variações
        if (nameLower.startsWith("yt ") || nameLower.startsWith("yt(") || nameLower.startsWith("youtube ") || nameLower.startsWith("youtube(")) {
            // The set check below needs a space after the name, so "YT(" and "youtube(" forms are
            // caught here.
            return true
        }
        // An app name counts either exactly or followed by a space. "max" and "Max Brasil" are
        // apps, but "Maxx" is not.
        return streamingAppNames.any { it == nameLower || nameLower.startsWith("$it ") }
    }

    /**
     * Encontra canais compatíveis para um Broadcast da API
     */
    fun findMatchingChannels(
        broadcast: FootballBroadcast,
        availableChannels: List<XtreamLiveStream>
    ): List<XtreamLiveStream> {
        // Se for app de streaming, não tenta sugerir canais IPTV
        if (isStreamingApp(broadcast)) {
            // An empty list, not null, means no IPTV channel. streamingAppMessage builds the text
            // for this case.
            return emptyList()
        }
        // Alias keys are lowercase with no surrounding spaces, so the lookup key is normalised the
        // same way.
        val broadcastNameLower = broadcast.name.trim().lowercase()
        
        // Busca nos aliases primeiro
        val aliasMatches = tvChannelAliases[broadcastNameLower] ?: listOf(broadcast.name.trim().uppercase())
        
        // Filtra canais que batem com os aliases
        return availableChannels.filter { channel ->
            val channelNameUpper = channel.name.uppercase()
            // Aliases are uppercase because channel names are uppercased. With containment,
            // "SPORTV" also matches "SPORTV 2". Without an alias, the whole uppercased broadcast
            // name must appear inside the channel name.
            aliasMatches.any { alias ->
                channelNameUpper.contains(alias)
            }
        }
    }

    fun streamingAppMessage(broadcast: FootballBroadcast): String {
        return "Disponível só no app ${broadcast.name.trim()}"
    }
}
