package com.pelmetix.xcore.domain

import com.pelmetix.xcore.data.model.FootballMatch

/**
 * Classifies a match as Brazilian by substring search over keyword lists. Keywords must stay
 * lowercase, because the inputs are lowercased before comparing.
 */
object BrazilDetector {

    /**
     * Palavras-chave de campeonatos brasileiros
     */
    private val brazilianChampionshipKeywords = listOf(
        "brasileiro",
        "brasileira",
        "brasil",
        "copa do brasil",
        "copa do nordeste",
        "copa verde",
        "copa sul-sudeste",
        "copa espírito santo",
        "copa espirito santo",
        "carioca",
        "paulista",
        "mineiro",
        "gaúcho",
        "gaucho",
        "catarinense",
        "paranaense",
        "baiano",
        "pernambucano",
        "cearense",
        "goiano",
        "matogrossense",
        "potiguar",
        "amazonense"
    )

    /**
     * Nomes de times brasileiros conhecidos
     */
    private val brazilianTeamKeywords = listOf(
        "flamengo",
        "palmeiras",
        "corinthians",
        "são paulo",
        "sao paulo",
        "santos",
        "fluminense",
        "vasco",
        "botafogo",
        "atlético-mg",
        "atletico-mg",
        "atlético mineiro",
        "atletico mineiro",
        "cruzeiro",
        "internacional",
        "grêmio",
        "gremio",
        "bahia",
        "fortaleza",
        "ceará",
        "ceara",
        "bragantino",
        "mirassol",
        "juventude",
        "vitória",
        "vitoria",
        "athletico-pr",
        "athletico paranaense",
        "atlético-pr",
        "atletico-pr",
        "náutico",
        "nautico",
        "sport",
        "crb",
        "guarani",
        "ponte preta",
        "avai",
        "avaí",
        "chapecoense",
        "coritiba",
        "criciuma",
        "criciúma",
        "novorizontino",
        "operario",
        "operário",
        "remo",
        "paysandu",
        "abc",
        "csa",
        "asa",
        "tombense",
        "vila nova",
        "goiás",
        "goias",
        "américa-mg",
        "america-mg",
        "américa-rj",
        "america-rj",
        "portuguesa",
        "madureira",
        "maricá",
        "marica",
        "nova iguaçu",
        "nova iguacu",
        "amazonas",
        "londrina",
        "cuiabá",
        "cuiaba",
        "ferroviária",
        "ferroviaria",
        "pérolas negras",
        "perolas negras",
        "minas brasília",
        "minas brasilia",
        "rio negro-rr",
        "brasil",
        "betim",
        "remo",
        "sampaio",
        "manaus",
        "tocantinópolis",
        "tocantinopolis",
        "trem",
        "ferroviário",
        "ferroviario",
        "iguatu",
        "treze",
        "ypiranga",
        "joinville",
        "cianorte",
        "metropolitano",
        "blumenau",
        "jaraguá",
        "jaragua",
        "pará",
        "parana",
        "paraná"
    )

    private val brazilianTeamPatterns = brazilianTeamKeywords.map { keyword ->
        Regex("(?<![\\p{L}\\d])${Regex.escape(keyword)}(?![\\p{L}\\d])")
    }

    /**
     * Verifica se o jogo é brasileiro baseado no campeonato ou nome dos times
     */
    fun isBrazilianMatch(match: FootballMatch): Boolean {
        // Kotlin lowercase() ignores the device locale. Accents are kept, so each accented name
        // also needs its plain spelling listed.
        val championshipLower = match.championshipName.lowercase()
        
        // Verifica se o campeonato é brasileiro
        if (brazilianChampionshipKeywords.any { keyword -> championshipLower.contains(keyword) }) {
            // A championship hit decides the result; team names are then not checked.
            return true
        }
        
        // Verifica se algum dos times é brasileiro
        val homeTeamLower = match.home.name.lowercase()
        val awayTeamLower = match.away.name.lowercase()
        
        // This matches whole words, not equality, so "Santos" matches and so does any team name
        // holding the word "santos", but "Casa Pia" does not hold "asa". One side matching is
        // enough. Empty names match nothing, since no keyword is empty.
        return brazilianTeamPatterns.any { pattern ->
            pattern.containsMatchIn(homeTeamLower) || pattern.containsMatchIn(awayTeamLower)
        }
    }
}
