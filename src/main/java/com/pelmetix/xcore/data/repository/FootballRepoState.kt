package com.pelmetix.xcore.data.repository

import com.pelmetix.xcore.data.model.FootballMatch

sealed interface FootballRepoState {
    data object Idle : FootballRepoState
    /**
     * Unlike Refreshing, Loading carries no earlier matches, so the UI has nothing to show
     * meanwhile.
     */
    data object Loading : FootballRepoState
    /** Background polling: `stale` holds the data we already have
     *  so the UI can keep rendering it while the next snapshot lands. */
    data class Refreshing(val stale: List<FootballMatch>) : FootballRepoState
    data class Success(val matches: List<FootballMatch>) : FootballRepoState
    /** Failed fetch, carrying a human-readable [message]. */
    data class Error(val message: String) : FootballRepoState
}
