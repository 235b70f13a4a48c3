/*
 * Shows two buttons in a row: a filled one that passes the appointment to `act` with status
 * "confirmed", and an outlined one that passes "cancelled". Both read the same `busy` state and
 * are disabled together while it holds this appointment's id.
 */
package org.seltelin.consultorio.ui

import android.content.Context

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import kotlinx.coroutines.CoroutineScope

import org.seltelin.consultorio.data.Appt

@Composable
fun RowScope.ConfirmCancelButtons(
    scope: CoroutineScope,
    ctx: Context,
    appt: Appt,
    busy: MutableState<String?>
) {
    // Each click lambda is remembered against scope, ctx and appt, so recomposition reuses it
    // until one of them changes.
    Button(
        onClick = remember(scope, ctx, appt) {
            { scope.act(busy, ctx, appt, "confirmed") }
        },
        enabled = busy.value != appt.id
    ) {
        Text("Confirmar")
    }
    OutlinedButton(
        onClick = remember(scope, ctx, appt) {
            { scope.act(busy, ctx, appt, "cancelled") }
        },
        enabled = busy.value != appt.id
    ) {
        Text("Cancelar")
    }
}
