package org.seltelin.consultorio.ui

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import org.seltelin.consultorio.data.Appt
import org.seltelin.consultorio.data.Repo

// Leaves edit mode once the update succeeded; a failure is shown and keeps it open.
private suspend fun markUnpaid(ctx: Context, appt: Appt, editing: MutableState<Boolean>) {
    // Clearing the paid flag also resets the method to empty and the amount to 0.
    runCatching { Repo.setPaid(appt, false, "", 0L) }.onSuccess { editing.value = false }
        .onFailure { Toast.makeText(ctx, "No se pudo guardar.", Toast.LENGTH_LONG).show() }
}
