/*
 * Holds the fixed, stateless Compose content of the calendar settings screen: labels for calendar
 * providers and link actions, a field hint, the options and labels of a blocking form, and a
 * delete icon. Each value is built once, when the object is first used, and the same instance is
 * reused on every composition rather than a new lambda being made. Content with a RowScope
 * receiver is for slots that lay out their children in a row; the others take no receiver.
 */
package org.seltelin.consultorio.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Shared composable lambdas of CalendarSettingsScreen.
object CalendarSettingsSingletons {
    internal val googleCalendarLabel: @Composable RowScope.() -> Unit =
        {
            Text("Google Calendar")
        }

    internal val outlookLabel: @Composable RowScope.() -> Unit =
        {
            Text("Outlook")
        }

    internal val copyLinkLabel: @Composable RowScope.() -> Unit =
        {
            Text("Copiar enlace")
        }

    internal val newLinkLabel: @Composable RowScope.() -> Unit =
        {
            Text("Crear enlace nuevo (el anterior deja de funcionar)")
        }

    /**
     * Takes no RowScope, so it fits slots typed as plain composable content.
     */
    internal val icsPlaceholder: @Composable () -> Unit =
        {
            Text("https://\u2026 o webcal://\u2026")
        }

    internal val disconnectLabel: @Composable RowScope.() -> Unit =
        {
            Text("Desconectar")
        }

    internal val allDayLabel: @Composable () -> Unit =
        {
            Text("Todo el d\u00eda")
        }

    internal val someHoursLabel: @Composable () -> Unit =
        {
            Text("Solo unas horas")
        }

    internal val reasonLabel: @Composable () -> Unit =
        {
            Text("Motivo (opcional)")
        }

    internal val blockLabel: @Composable RowScope.() -> Unit =
        {
            Text("Bloquear")
        }

    internal val removeBlockIcon: @Composable () -> Unit = {
        // The content description gives accessibility services a spoken label, since the icon
        // shows no text.
        Icon(
            Icons.Rounded.Delete,
            contentDescription = "Quitar bloqueo"
        )
    }
}
