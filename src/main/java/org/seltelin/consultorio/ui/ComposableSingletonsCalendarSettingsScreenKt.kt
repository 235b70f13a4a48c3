/*
 * Holds the fixed, stateless Compose content of the calendar settings screen: labels for calendar
 * providers and link actions, a field hint, the options and labels of a blocking form, and a
 * delete icon. Each value is built once, when the object is first used, and the same instance is
 * reused on every composition rather than a new lambda being made. Content with a RowScope
 * receiver is for slots that lay out their children in a row; the others take only the Composer
 * and its change flags.
 */
package org.seltelin.consultorio.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

// Shared composable lambdas of CalendarSettingsScreen, each registered under its fixed group key.
@Suppress("UNCHECKED_CAST")
object `ComposableSingletons$CalendarSettingsScreenKt` {
    /**
     * The false argument leaves the lambda untracked, which fits because it reads no state and
     * captures nothing.
     */
    internal val `lambda$51625469`: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(51625469, false) @Composable { _: RowScope ->
            Text("Google Calendar")
        } as (RowScope, Composer, Int) -> Unit

    internal val `lambda$-560826403`: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(-560826403, false) @Composable { _: RowScope ->
            Text("Outlook")
        } as (RowScope, Composer, Int) -> Unit

    internal val `lambda$630321478`: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(630321478, false) @Composable { _: RowScope ->
            Text("Copiar enlace")
        } as (RowScope, Composer, Int) -> Unit

    internal val `lambda$1500072905`: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(1500072905, false) @Composable { _: RowScope ->
            Text("Crear enlace nuevo (el anterior deja de funcionar)")
        } as (RowScope, Composer, Int) -> Unit

    /**
     * Takes no RowScope, so it fits slots typed as plain composable content.
     */
    internal val `lambda$-887473771`: (Composer, Int) -> Unit =
        composableLambdaInstance(-887473771, false) @Composable {
            Text("https://\u2026 o webcal://\u2026")
        } as (Composer, Int) -> Unit

    internal val `lambda$261115911`: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(261115911, false) @Composable { _: RowScope ->
            Text("Desconectar")
        } as (RowScope, Composer, Int) -> Unit

    internal val `lambda$759959640`: (Composer, Int) -> Unit =
        composableLambdaInstance(759959640, false) @Composable {
            Text("Todo el d\u00eda")
        } as (Composer, Int) -> Unit

    internal val `lambda$1856614593`: (Composer, Int) -> Unit =
        composableLambdaInstance(1856614593, false) @Composable {
            Text("Solo unas horas")
        } as (Composer, Int) -> Unit

    internal val `lambda$330805846`: (Composer, Int) -> Unit =
        composableLambdaInstance(330805846, false) @Composable {
            Text("Motivo (opcional)")
        } as (Composer, Int) -> Unit

    internal val `lambda$-583910976`: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(-583910976, false) @Composable { _: RowScope ->
            Text("Bloquear")
        } as (RowScope, Composer, Int) -> Unit

    /**
     * Each cast to a function type goes unchecked at runtime, which is why the object carries the
     * suppression.
     */
    internal val `lambda$-1106468386`: (Composer, Int) -> Unit = composableLambdaInstance(-1106468386, false) @Composable {
        // The content description gives accessibility services a spoken label, since the icon
        // shows no text.
        Icon(
            Icons.Rounded.Delete,
            contentDescription = "Quitar bloqueo"
        )
    } as (Composer, Int) -> Unit
}
