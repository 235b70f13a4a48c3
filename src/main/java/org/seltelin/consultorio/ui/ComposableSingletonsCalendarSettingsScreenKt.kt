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
object `ComposableSingletons$CalendarSettingsScreenKt` {
    internal val `lambda$51625469`: @Composable RowScope.() -> Unit =
        {
            Text("Google Calendar")
        }

    internal val `lambda$-560826403`: @Composable RowScope.() -> Unit =
        {
            Text("Outlook")
        }

    internal val `lambda$630321478`: @Composable RowScope.() -> Unit =
        {
            Text("Copiar enlace")
        }

    internal val `lambda$1500072905`: @Composable RowScope.() -> Unit =
        {
            Text("Crear enlace nuevo (el anterior deja de funcionar)")
        }

    /**
     * Takes no RowScope, so it fits slots typed as plain composable content.
     */
    internal val `lambda$-887473771`: @Composable () -> Unit =
        {
            Text("https://\u2026 o webcal://\u2026")
        }

    internal val `lambda$261115911`: @Composable RowScope.() -> Unit =
        {
            Text("Desconectar")
        }

    internal val `lambda$759959640`: @Composable () -> Unit =
        {
            Text("Todo el d\u00eda")
        }

    internal val `lambda$1856614593`: @Composable () -> Unit =
        {
            Text("Solo unas horas")
        }

    internal val `lambda$330805846`: @Composable () -> Unit =
        {
            Text("Motivo (opcional)")
        }

    internal val `lambda$-583910976`: @Composable RowScope.() -> Unit =
        {
            Text("Bloquear")
        }

    internal val `lambda$-1106468386`: @Composable () -> Unit = {
        // The content description gives accessibility services a spoken label, since the icon
        // shows no text.
        Icon(
            Icons.Rounded.Delete,
            contentDescription = "Quitar bloqueo"
        )
    }
}
