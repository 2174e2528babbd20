/*
 * Decides whether a football match is a home highlight by matching its lowercased championship
 * name and team names against fixed keyword lists. isHomeHighlight asks isBrazilianMatch first,
 * then checks the championship name for Champions League and Premier League keywords. The lists
 * and compiled patterns are built once, when the object is first used, and nothing changes
 * afterwards.
 */
package com.pelmetix.xcore.domain

import com.pelmetix.xcore.data.model.FootballMatch

object MatchHighlightDetector {

    /**
     * Matched as plain substrings, not whole words, so "brasil" also hits any championship name
     * that contains it, such as "brasileirão".
     */
    private val brazilianChampionshipKeywords = listOf(
        "brasileiro", "brasileira", "brasil", "copa do brasil", "copa do nordeste",
        "copa verde", "copa sul-sudeste", "copa espírito santo", "copa espirito santo",
        "carioca", "paulista", "mineiro", "gaúcho", "gaucho", "catarinense",
        "paranaense", "baiano", "pernambucano", "cearense", "goiano",
        "matogrossense", "potiguar", "amazonense"
    )

    private val brazilianTeamKeywords = listOf(
        "flamengo", "palmeiras", "corinthians", "são paulo", "sao paulo", "santos",
        "fluminense", "vasco", "botafogo", "atlético-mg", "atletico-mg",
        "atlético mineiro", "atletico mineiro", "cruzeiro", "internacional", "grêmio",
        "gremio", "bahia", "fortaleza", "ceará", "ceara", "bragantino",
        "mirassol", "juventude", "vitória", "vitoria", "athletico-pr",
        "athletico paranaense", "atlético-pr", "atletico-pr", "náutico",
        "nautico", "sport", "crb", "guarani", "ponte preta", "avai", "avaí",
        "chapecoense", "coritiba", "criciuma", "criciúma", "novorizontino",
        "operario", "operário", "remo", "paysandu", "abc", "csa", "asa",
        "tombense", "vila nova", "goiás", "goias", "américa-mg", "america-mg",
        "américa-rj", "america-rj", "portuguesa", "madureira", "maricá", "marica",
        "nova iguaçu", "nova iguacu", "amazonas", "londrina", "cuiabá", "cuiaba",
        "ferroviária", "ferroviaria", "pérolas negras", "perolas negras",
        "minas brasília", "minas brasilia", "rio negro-rr", "brasil", "betim",
        "remo", "sampaio", "manaus", "tocantinópolis", "tocantinopolis",
        "trem", "ferroviário", "ferroviario", "iguatu", "treze", "ypiranga",
        "joinville", "cianorte", "metropolitano", "blumenau", "jaraguá",
        "jaragua", "pará", "parana", "paraná"
    )

    /** Whole words only, so a short keyword such as "asa" does not match inside "Casa Pia". */
    private val brazilianTeamPatterns = brazilianTeamKeywords.map {
        // Regex.escape makes hyphens and other characters in keywords literal, and \p{L} counts
        // accented letters, so "são paulo" still needs a non-letter, or the text edge, on both
        // sides.
        Regex("(?<![\\p{L}\\d])${Regex.escape(it)}(?![\\p{L}\\d])")
    }

    /**
     * Substring matching means "champions" alone catches "UEFA Champions League", which makes the
     * longer entries redundant but harmless.
     */
    private val championsLeagueKeywords = listOf(
        "champions league", "champions", "liga dos campeoes", "liga dos campeões", "uefa champions"
    )

    private val premierLeagueKeywords = listOf(
        "premier league", "premier", "campeonato inglês", "campeonato ingles", "england premier"
    )

    /**
     * The championship check runs first and returns early, so team names are only examined when no
     * championship keyword hits; either side matching is enough.
     */
    fun isBrazilianMatch(match: FootballMatch): Boolean {
        val champLower = match.championshipName.lowercase()
        if (brazilianChampionshipKeywords.any { champLower.contains(it) }) return true
        
        val homeLower = match.home.name.lowercase()
        val awayLower = match.away.name.lowercase()
        
        return brazilianTeamPatterns.any { it.containsMatchIn(homeLower) || it.containsMatchIn(awayLower) }
    }

    /**
     * Checks run in order and stop at the first hit, so a Brazilian match returns true without any
     * league check.
     */
    fun isHomeHighlight(match: FootballMatch): Boolean {
        // 1. Jogos brasileiros são destaque
        if (isBrazilianMatch(match)) return true
        
        val champLower = match.championshipName.lowercase()
        
        // 2. Champions League é destaque
        if (championsLeagueKeywords.any { champLower.contains(it) }) return true
        
        // 3. Premier League é destaque
        if (premierLeagueKeywords.any { champLower.contains(it) }) return true
        
        return false
    }
}
