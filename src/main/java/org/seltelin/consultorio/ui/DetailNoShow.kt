/*
 * Records an appointment as a no-show, shows Push's error text or a success notice in a toast,
 * then clears the caller's busy flag.
 */
package org.seltelin.consultorio.ui

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import org.seltelin.consultorio.data.Appt
import org.seltelin.consultorio.work.Push

suspend fun noShowAndNotify(a: Appt, ctx: Context, busy: MutableState<Boolean>) {
    // Push.noShow returns an error message, or null on success
    val err = Push.noShow(a.id)
    Toast.makeText(ctx, err ?: "Falta registrada", Toast.LENGTH_LONG).show()
    busy.value = false
}
