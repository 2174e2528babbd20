/*
 * Defines the fixed set of main-menu tabs, each pairing its on-screen label with a filled Material
 * icon; TabContent switches on these values to choose a screen.
 */
package com.pelmetix.xcore.ui.main

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.LiveTv
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.filled.SportsSoccer
import androidx.compose.material.icons.filled.Tv
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Tabs do menu principal mobile.
 */
enum class MainTab(val label: String, val iconVector: ImageVector) {
    /**
     * Declaration order fixes each tab's ordinal and its position in entries.
     */
    HOME("Home", Icons.Filled.Home),
    FOOTBALL("Jogos", Icons.Filled.SportsSoccer),
    LIVE("Canais", Icons.Filled.LiveTv),
    MOVIES("Filmes", Icons.Filled.Movie),
    SERIES("Séries", Icons.Filled.Tv)
}
