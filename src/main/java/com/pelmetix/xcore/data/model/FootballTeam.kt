/*
 * Pairs a team name with a nullable crest URL; it is not annotated for serialization.
 */
package com.pelmetix.xcore.data.model

data class FootballTeam(
    val name: String,
    val crestUrl: String?
)
