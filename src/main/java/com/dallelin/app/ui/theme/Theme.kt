package com.dallelin.app.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import com.dallelin.app.util.SettingsManager

/**
 * The app's colours are mutable globals ([Ink], [Background], etc.) declared
 * next to [applyPalette].
 *
 * So that the user's theme choice (Blue/Black/etc) updates the whole UI, this
 * Composable applies the palette to the global tokens synchronously during
 * composition, before any screen reads the colours. On a theme change, Compose
 * recomposes because [MaterialTheme] receives a new [ColorScheme] (whose fields
 * derive from the current palette).
 */
@Composable
fun DalleLinTheme(content: @Composable () -> Unit) {
    val context = LocalContext.current
    // Starting from the cached option lets the first frame use the last known theme instead of a
    // default that the flow's first emission would replace.
    val option by SettingsManager.themeFlow(context)
        .collectAsState(initial = SettingsManager.cachedThemeOption)
    val systemDark = isSystemInDarkTheme()

    // SYSTEM picks Blue (light) or Black (dark) to follow the operating system.
    val resolved: AppPalette = if (option == AppThemeOption.SYSTEM) {
        if (systemDark) AppPalettes.BLACK else AppPalettes.BLUE
    } else {
        AppPalettes.forOption(option)
    }
    // Synchronous update of the globals: once the frame is composed, any read of a mutable
    // token (Ink, Background, etc.) already sees the new palette.
    applyPalette(resolved)

    // The copy below overrides only some fields. The rest, such as tertiary, keep Material
    // defaults picked to match the palette's light or dark mode.
    val raw = if (resolved.isDark) darkColorScheme() else lightColorScheme()
    val colorScheme = raw.copy(
        primary = FlowBlue,
        onPrimary = Color.White,
        primaryContainer = FlowBlueContainer,
        onPrimaryContainer = FlowBlueDark,
        secondary = FlowGreen,
        onSecondary = Color.White,
        secondaryContainer = FlowGreenContainer,
        onSecondaryContainer = FlowGreen,
        background = Background,
        onBackground = Ink,
        surface = Surface,
        onSurface = Ink,
        surfaceVariant = SurfaceAlt,
        onSurfaceVariant = InkSoft,
        error = ReminderRedAccent,
        onError = Color.White,
        errorContainer = ReminderRedBg,
        onErrorContainer = ReminderRedText,
        outline = Line
    )

    // Global font scale through Density: Compose converts `sp` to `px` by the current
    // density (`fontScale`). Raising the scale through CompositionLocalProvider grows every
    // Text in the app. Default 1.0.
    val fontScale by SettingsManager.fontScaleFlow(context).collectAsState(initial = SettingsManager.DEFAULT_FONT_SCALE)
    val baseDensity = androidx.compose.ui.platform.LocalDensity.current
    // Only fontScale changes, so dp sizes stay as they were and only sp text grows. For example, a
    // fontScale of 1.3 draws 16.sp text at 20.8 dp.
    val scaledDensity = androidx.compose.ui.unit.Density(
        density = baseDensity.density,
        fontScale = fontScale
    )

    CompositionLocalProvider(
        androidx.compose.ui.platform.LocalDensity provides scaledDensity
    ) {
        MaterialTheme(colorScheme = colorScheme, content = content)
    }
}
