/*
 * Shows a filled tonal button that passes the appointment to `act` with status "completed". It is
 * disabled while `busy` holds this appointment's id, so other appointments' buttons stay usable.
 */
package org.seltelin.consultorio.ui

import android.content.Context

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import kotlinx.coroutines.CoroutineScope

import org.seltelin.consultorio.data.Appt

@Composable
fun RowScope.CompletedButton(
    scope: CoroutineScope,
    ctx: Context,
    appt: Appt,
    busy: MutableState<String?>
) {
    // The click lambda is remembered against scope, ctx and appt, so recomposition reuses it until
    // one changes.
    FilledTonalButton(
        onClick = remember(scope, ctx, appt) { { scope.act(busy, ctx, appt, "completed") } },
        enabled = busy.value != appt.id
    ) {
        Text("Concluir")
    }
}
