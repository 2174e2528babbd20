/*
 * Fixed dark palette for the theme: near-black backgrounds, white text on them, a mid grey for
 * secondary text and a red for errors; SurfaceVariant and SurfaceContainer share one value.
 */
package com.pelmetix.xcore.ui.theme

import androidx.compose.ui.graphics.Color

val Background = Color(0xFF0A0A0A)
val Surface = Color(0xFF141414)
val SurfaceVariant = Color(0xFF1A1A1A)
val SurfaceContainer = Color(0xFF1A1A1A)
val BorderSubtle = Color(0xFF2A2A2A)
val OnBackground = Color(0xFFFFFFFF)
val OnSurface = Color(0xFFFFFFFF)
val OnSurfaceVariant = Color(0xFF8A8A8A)
val AccentOn = Color(0xFF000000)
val Error = Color(0xFFE53935)
val OnError = Color(0xFFFFFFFF)
