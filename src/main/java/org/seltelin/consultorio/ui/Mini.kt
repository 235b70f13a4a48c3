/*
 * Exposes named colors as composable getters that read the current Material color scheme on every
 * access, so each value follows the active theme.
 */
package org.seltelin.consultorio.ui

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.graphics.Color

/** Paleta semántica Mini. Todo sale del tema material. */
object Mini {
    val ink: Color @Composable @ReadOnlyComposable get() = MaterialTheme.colorScheme.onSurface
    val bg: Color @Composable @ReadOnlyComposable get() = MaterialTheme.colorScheme.surface
    /**
     * When isAppDark() returns true, cards use surfaceContainer; otherwise they use
     * surfaceContainerLowest.
     */
    val card: Color @Composable @ReadOnlyComposable get() =
        if (isAppDark()) MaterialTheme.colorScheme.surfaceContainer
        else MaterialTheme.colorScheme.surfaceContainerLowest
    val muted: Color @Composable @ReadOnlyComposable get() = MaterialTheme.colorScheme.onSurfaceVariant
    val accent: Color @Composable @ReadOnlyComposable get() = MaterialTheme.colorScheme.primary
}
