/*
 * Builds the app's Material theme from UiPrefs. It decides dark mode, then takes either the
 * system's dynamic colour scheme or one derived from a single accent colour. AMOLED black and high
 * contrast are applied as copies over that scheme, followed by the corner scale and a text scale.
 * isAppDark reads the resolved surface colour rather than the preference, so it also reflects
 * dynamic and AMOLED schemes.
 */
package org.seltelin.consultorio.ui

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import org.seltelin.consultorio.R

/**
 * The font family uses a single bundled font resource.
 */
val fraunces = FontFamily(Font(R.font.fraunces))

// Colores de estado, junto al Purple de DayPlanner.
val orange = Color(0xFFFF9500)
val green = Color(0xFF34C759)

/** Color de acento del tema (cuando no se usan los colores del sistema). */
enum class Accent(val color: Color) {
    Verde(Color(0xFF376B57)), Azul(Color(0xFF3A6EA5)), Lavanda(Color(0xFF7A5FA8)),
    Coral(Color(0xFFC0654B)), Arena(Color(0xFF8D6E3A)),
}

/** Tema oscuro = superficie con luminancia menor a 0.4 (la misma prueba que Sky y AnxArt). */
@Composable @ReadOnlyComposable
fun isAppDark(): Boolean = MaterialTheme.colorScheme.surface.luminance() < 0.4f

/**
 * In dark mode the primary is the accent blended 45% toward white. Containers are blended toward
 * black and their on-colours toward white, giving light text on dark fills; light mode does the
 * reverse.
 */
private fun accentScheme(a: Color, dark: Boolean): ColorScheme = if (dark) {
    val p = lerp(a, Color.White, 0.45f)
    darkColorScheme(primary = p, onPrimary = lerp(a, Color.Black, 0.7f), primaryContainer = lerp(a, Color.Black, 0.45f),
        onPrimaryContainer = lerp(a, Color.White, 0.8f), secondary = p, secondaryContainer = lerp(a, Color.Black, 0.55f),
        onSecondaryContainer = lerp(a, Color.White, 0.8f), tertiary = Color(0xFFE8B99D), tertiaryContainer = Color(0xFF5C3A28))
} else lightColorScheme(primary = a, primaryContainer = lerp(a, Color.White, 0.8f), onPrimaryContainer = lerp(a, Color.Black, 0.6f),
    secondary = a, secondaryContainer = lerp(a, Color.White, 0.85f), onSecondaryContainer = lerp(a, Color.Black, 0.6f),
    tertiary = Color(0xFFB4694A), tertiaryContainer = Color(0xFFFBE2CF))

/** Aplica UiPrefs: modo, colores del sistema o acento, AMOLED, contraste, esquinas y tamaño de texto. */
@Composable
fun SeltelinTheme(content: @Composable () -> Unit) {
    // Any themeMode other than "light" or "dark" follows the system setting.
    val dark = when (UiPrefs.themeMode) { "light" -> false; "dark" -> true; else -> isSystemInDarkTheme() }
    val ctx = LocalContext.current
    // Dynamic colours are used only when the user enabled them and the device supports them;
    // otherwise the accent scheme is built.
    var cs = if (UiPrefs.dynamic && UiPrefs.supportsDynamic) { if (dark) dynamicDarkColorScheme(ctx) else dynamicLightColorScheme(ctx) }
        else accentScheme(UiPrefs.accent.color, dark)
    // AMOLED black applies only in dark mode and replaces the background and the darkest surfaces
    // with pure black.
    if (dark && UiPrefs.amoled) cs = cs.copy(background = Color.Black, surface = Color.Black, surfaceDim = Color.Black, surfaceContainerLowest = Color.Black)
    // High contrast makes variant text and outlines use the full onSurface colour.
    if (UiPrefs.highContrast) cs = cs.copy(onSurfaceVariant = cs.onSurface, outline = cs.onSurface, outlineVariant = cs.onSurfaceVariant)
    // With rounded corners the shapes are 4, 8, 12, 20 and 28 dp; otherwise each is a quarter: 1,
    // 2, 3, 5 and 7 dp.
    val r = if (UiPrefs.roundCorners) 1f else 0.25f
    val shapes = Shapes(RoundedCornerShape((4 * r).dp), RoundedCornerShape((8 * r).dp), RoundedCornerShape((12 * r).dp),
        RoundedCornerShape((20 * r).dp), RoundedCornerShape((28 * r).dp))
    val d = LocalDensity.current
    // Only fontScale is multiplied, so sp text grows while dp sizes stay the same. For example, a
    // system scale of 1.0 with textScale 1.2 makes text 20% larger.
    CompositionLocalProvider(LocalDensity provides Density(d.density, d.fontScale * UiPrefs.textScale)) {
        MaterialTheme(colorScheme = cs, shapes = shapes, content = content)
    }
}
