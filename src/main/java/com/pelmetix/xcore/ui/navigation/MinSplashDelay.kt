package com.pelmetix.xcore.ui.navigation

import kotlinx.coroutines.delay

// Keeps the splash screen visible for a minimum time.
internal suspend fun minSplashDelay() = delay(SPLASH_MIN_MS)
