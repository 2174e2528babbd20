package com.pelmetix.xcore.ui.theme

import android.app.Activity
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat
import com.pelmetix.xcore.data.model.Branding

/**
 * Top-level theme composable for XCore applications.
 * Applies Material3 color scheme and provides [LocalBranding] to all descendants.
 *
 * The dark color scheme is always used, whatever the value of [darkTheme].
 *
 * @param branding Operator branding configuration.
 * @param darkTheme Dark theme flag. Defaults to the system setting.
 * @param content Composable content to wrap.
 */
@Composable
fun XCoreTheme(
    branding: Branding = Branding.DEFAULT,
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit,
) {
    val view = LocalView.current
    // Edit-mode previews have no Activity window, so the system bar styling is skipped there.
    if (!view.isInEditMode) {
        // SideEffect runs after each successful composition, so the bar colors are reapplied on
        // every recomposition rather than during composition.
        SideEffect {
            // The view's context must itself be an Activity; any other context fails this cast.
            val window = (view.context as Activity).window
            window.statusBarColor = Background.toArgb()
            window.navigationBarColor = Background.toArgb()
            // False keeps light status bar icons, readable over the dark Background.
            WindowCompat.getInsetsController(window, view).isAppearanceLightStatusBars = false
        }
    }

    // Only the primary color comes from branding; every other color role is fixed.
    val colorScheme = buildColorScheme(branding.primaryColor)

    CompositionLocalProvider(LocalBranding provides branding) {
        MaterialTheme(
            colorScheme = colorScheme,
            typography = XCoreTypography,
            content = content,
        )
    }
}

/**
 * Builds the Material3 color scheme using the operator's [primary] color.
 */
private fun buildColorScheme(primary: Color): ColorScheme = darkColorScheme(
    primary = primary,
    onPrimary = AccentOn,
    secondary = OnSurfaceVariant,
    onSecondary = AccentOn,
    background = Background,
    onBackground = OnBackground,
    surface = Surface,
    onSurface = OnSurface,
    surfaceVariant = SurfaceVariant,
    onSurfaceVariant = OnSurfaceVariant,
    error = Error,
    onError = OnError,
    outline = BorderSubtle,
)
