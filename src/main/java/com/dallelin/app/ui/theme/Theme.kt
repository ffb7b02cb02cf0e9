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
 * Cores do app são valores-globais mutáveis ([Ink], [Background], etc.) declarados
 * junto de [applyPalette].
 *
 * Para que a escolha de tema do usuário (Blue/Black/etc) atualize a UI inteira,
 * este Composable aplica a paleta nos tokens globais sincronamente durante a
 * composição, antes de qualquer Screen ler as cores. Em mudança de tema, o Compose
 * re-compõe porque [MaterialTheme] recebe um novo [ColorScheme] (cujos campos
 * derivam da paleta atual).
 */
@Composable
fun DalleLinTheme(content: @Composable () -> Unit) {
    val context = LocalContext.current
    // Starting from the cached option lets the first frame use the last known theme instead of a
    // default that the flow's first emission would replace.
    val option by SettingsManager.themeFlow(context)
        .collectAsState(initial = SettingsManager.cachedThemeOption)
    val systemDark = isSystemInDarkTheme()

    // SYSTEM escolhe entre Blue (claro) e Black (escuro) conforme o sistema operacional.
    val resolved: AppPalette = if (option == AppThemeOption.SYSTEM) {
        if (systemDark) AppPalettes.BLACK else AppPalettes.BLUE
    } else {
        AppPalettes.forOption(option)
    }
    // Atualização síncrona dos globals — assim que o frame for composto, qualquer leitura
    // de token mutável (Ink, Background, etc.) já vê a paleta nova.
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

    // Escala de fonte global via Density: Compose converte `sp` em `px` pela density
    // atual (`fontScale`). Aumentando a scale via CompositionLocalProvider, todo Text
    // do app cresce. Default 1.0.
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
