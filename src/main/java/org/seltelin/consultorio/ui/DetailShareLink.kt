/*
 * Saves a call link and platform on an appointment; success closes the link editor and shows a
 * toast, failure sets an error message.
 */
package org.seltelin.consultorio.ui

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import org.seltelin.consultorio.data.Appt
import org.seltelin.consultorio.data.Repo

suspend fun shareLinkWithPatient(
    appt: Appt, link: String, platform: MutableState<String>,
    ctx: Context, editLink: MutableState<Boolean>, err: MutableState<String>,
) {
    // Any exception thrown by Repo lands in onFailure instead of propagating to the caller.
    runCatching { Repo.setCallLink(appt, link, platform.value) }
        .onSuccess {
            editLink.value = false
            Toast.makeText(ctx, "Enlace compartido con tu paciente", Toast.LENGTH_SHORT).show()
        }
        .onFailure { err.value = "No se pudo guardar" }
}
