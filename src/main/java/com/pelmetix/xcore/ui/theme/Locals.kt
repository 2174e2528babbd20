/*
 * Values read through the composition: whether the TV layout is on (false unless provided) and the
 * branding (Branding.DEFAULT unless provided).
 */
package com.pelmetix.xcore.ui.theme

import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.staticCompositionLocalOf
import com.pelmetix.xcore.data.model.Branding

/**
 * Static: providing a new value recomposes everything under the provider, not only the readers.
 */
val LocalIsTv = staticCompositionLocalOf { false }

val LocalBranding = compositionLocalOf { Branding.DEFAULT }
