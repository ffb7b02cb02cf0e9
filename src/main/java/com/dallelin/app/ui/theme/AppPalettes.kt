/*
 * Maps each theme option to a fixed set of colors. AppPalettes holds one immutable AppPalette per
 * named theme, each built from fifteen positional Color arguments in the same order. forOption is
 * the single lookup that turns an AppThemeOption choice into one of these values. Because the
 * arguments are positional, a new palette must list its colors in exactly the order the others
 * use, or a color lands in the wrong slot without any compile error.
 */
package com.dallelin.app.ui.theme

import androidx.compose.ui.graphics.Color

object AppPalettes {
    /**
     * Every Color here is a 32-bit ARGB literal with alpha FF, so all are fully opaque. The last
     * four arguments, and Color.White in seventh place, are the same in every light palette below,
     * so a change meant for all of them must be repeated on each line.
     */
    val DEFAULT = AppPalette(Color(0xFF0B3D62), Color(0xFF082C48), Color(0xFFD8E4EC), Color(0xFF2FD4C4), Color(0xFFD3F5F1), Color(0xFFF4F6F8), Color.White, Color(0xFFEDF1F4), Color(0xFF16232E), Color(0xFF5B6B78), Color(0xFFDCE3E9), Color(0xFFFCE2E2), Color(0xFFD64545), Color(0xFFB23A3A), Color(0xFFB4872A))
    val BLUE = AppPalette(Color(0xFF1565C0), Color(0xFF0D47A1), Color(0xFFD7E7F7), Color(0xFF2E7D32), Color(0xFFDCEEDD), Color(0xFFF3F7FA), Color.White, Color(0xFFEFF3F6), Color(0xFF16232E), Color(0xFF5B6B78), Color(0xFFD3DEE6), Color(0xFFFCE2E2), Color(0xFFD64545), Color(0xFFB23A3A), Color(0xFFB4872A))
    val PINK = AppPalette(Color(0xFFD6336C), Color(0xFFA61E4D), Color(0xFFF8D7E3), Color(0xFF2E7D32), Color(0xFFDCEEDD), Color(0xFFFFF5F8), Color.White, Color(0xFFFBEAF0), Color(0xFF2B1620), Color(0xFF7A5A66), Color(0xFFF0D8E0), Color(0xFFFCE2E2), Color(0xFFD64545), Color(0xFFB23A3A), Color(0xFFB4872A))
    val ORANGE = AppPalette(Color(0xFFE65100), Color(0xFFBF360C), Color(0xFFFFE0CC), Color(0xFF2E7D32), Color(0xFFDCEEDD), Color(0xFFFFF8F2), Color.White, Color(0xFFFCEEE3), Color(0xFF2B1D12), Color(0xFF7A6555), Color(0xFFF0DCC8), Color(0xFFFCE2E2), Color(0xFFD64545), Color(0xFFB23A3A), Color(0xFFB4872A))
    /**
     * BLACK is the only palette whose seventh color is not Color.White and whose last four colors
     * differ from the shared set. It is also the only one that passes a sixteenth argument, true,
     * which every other palette omits.
     */
    val BLACK = AppPalette(Color(0xFF42A5F5), Color(0xFF1E88E5), Color(0xFF1A3A5C), Color(0xFF66BB6A), Color(0xFF1B3A1D), Color(0xFF121212), Color(0xFF1E1E1E), Color(0xFF262626), Color(0xFFECECEC), Color(0xFFA0A8B0), Color(0xFF3A3A3A), Color(0xFF3A1F1F), Color(0xFFE57373), Color(0xFFFF8A80), Color(0xFFFFCA28), true)
    val SKY_BLUE = AppPalette(Color(0xFF0288D1), Color(0xFF01579B), Color(0xFFCDEFFF), Color(0xFF2E7D32), Color(0xFFDCEEDD), Color(0xFFF0FAFF), Color.White, Color(0xFFE3F4FC), Color(0xFF0F2733), Color(0xFF52717D), Color(0xFFCDE7F2), Color(0xFFFCE2E2), Color(0xFFD64545), Color(0xFFB23A3A), Color(0xFFB4872A))
    val LIGHT_BLUE = AppPalette(Color(0xFF64B5F6), Color(0xFF42A5F5), Color(0xFFE1F1FE), Color(0xFF2E7D32), Color(0xFFDCEEDD), Color(0xFFF7FBFF), Color.White, Color(0xFFEAF4FD), Color(0xFF17303D), Color(0xFF5E7C88), Color(0xFFDCEAF5), Color(0xFFFCE2E2), Color(0xFFD64545), Color(0xFFB23A3A), Color(0xFFB4872A))
    val LIGHT_RED = AppPalette(Color(0xFFEF5350), Color(0xFFC62828), Color(0xFFFBDADA), Color(0xFF2E7D32), Color(0xFFDCEEDD), Color(0xFFFFF6F6), Color.White, Color(0xFFFCE9E9), Color(0xFF2E1414), Color(0xFF7D5C5C), Color(0xFFF2D8D8), Color(0xFFFCE2E2), Color(0xFFD64545), Color(0xFFB23A3A), Color(0xFFB4872A))
    /**
     * GREEN and TEAL, like DEFAULT, use a different fourth and fifth pair from the other light
     * palettes. GREEN's primary is already the usual fourth color.
     */
    val GREEN = AppPalette(Color(0xFF2E7D32), Color(0xFF1B5E20), Color(0xFFD7ECD8), Color(0xFF558B2F), Color(0xFFE3EFD3), Color(0xFFF3FAF3), Color.White, Color(0xFFE8F4E9), Color(0xFF17271A), Color(0xFF57705B), Color(0xFFD3E7D5), Color(0xFFFCE2E2), Color(0xFFD64545), Color(0xFFB23A3A), Color(0xFFB4872A))
    val PURPLE = AppPalette(Color(0xFF7B1FA2), Color(0xFF4A148C), Color(0xFFEBD7F5), Color(0xFF2E7D32), Color(0xFFDCEEDD), Color(0xFFFAF5FC), Color.White, Color(0xFFF1E5F7), Color(0xFF251A2B), Color(0xFF6F5C78), Color(0xFFE4D2ED), Color(0xFFFCE2E2), Color(0xFFD64545), Color(0xFFB23A3A), Color(0xFFB4872A))
    val TEAL = AppPalette(Color(0xFF00796B), Color(0xFF004D40), Color(0xFFCFE9E5), Color(0xFF558B2F), Color(0xFFE3EFD3), Color(0xFFF1FAF8), Color.White, Color(0xFFE1F2EE), Color(0xFF122522), Color(0xFF4E6E68), Color(0xFFCDE6E1), Color(0xFFFCE2E2), Color(0xFFD64545), Color(0xFFB23A3A), Color(0xFFB4872A))
    val GOLD = AppPalette(Color(0xFFB8860B), Color(0xFF8B6508), Color(0xFFF5E7C4), Color(0xFF2E7D32), Color(0xFFDCEEDD), Color(0xFFFFFAF0), Color.White, Color(0xFFF7EFDC), Color(0xFF2B2413), Color(0xFF7D7152), Color(0xFFEFE0BC), Color(0xFFFCE2E2), Color(0xFFD64545), Color(0xFFB23A3A), Color(0xFFB4872A))
    val NAVY = AppPalette(Color(0xFF1A237E), Color(0xFF0D1454), Color(0xFFD6D9F0), Color(0xFF2E7D32), Color(0xFFDCEEDD), Color(0xFFF4F5FA), Color.White, Color(0xFFE7E9F5), Color(0xFF171A2E), Color(0xFF565A78), Color(0xFFD3D6EA), Color(0xFFFCE2E2), Color(0xFFD64545), Color(0xFFB23A3A), Color(0xFFB4872A))

    /**
     * The when expression has no else branch, so it must cover every AppThemeOption constant.
     * Adding a constant to the enum makes this fail to compile until a matching branch is added
     * here.
     */
    fun forOption(option: AppThemeOption): AppPalette = when (option) {
        AppThemeOption.DEFAULT -> DEFAULT
        AppThemeOption.BLUE -> BLUE
        AppThemeOption.PINK -> PINK
        AppThemeOption.ORANGE -> ORANGE
        AppThemeOption.BLACK -> BLACK
        AppThemeOption.SKY_BLUE -> SKY_BLUE
        AppThemeOption.LIGHT_BLUE -> LIGHT_BLUE
        AppThemeOption.LIGHT_RED -> LIGHT_RED
        AppThemeOption.GREEN -> GREEN
        AppThemeOption.PURPLE -> PURPLE
        AppThemeOption.TEAL -> TEAL
        AppThemeOption.GOLD -> GOLD
        AppThemeOption.NAVY -> NAVY
        // SYSTEM returns the same BLUE object as AppThemeOption.BLUE. Nothing in this function
        // looks at the time or at device settings, so this call alone never yields BLACK for
        // SYSTEM.
        AppThemeOption.SYSTEM -> BLUE
    }
}
