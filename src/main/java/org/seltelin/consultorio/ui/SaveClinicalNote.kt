/*
 * Stores the note text for an appointment through Repo. Success closes writing mode, bumps the
 * reload counter and confirms; failure only shows a message and leaves writing open.
 */
package org.seltelin.consultorio.ui

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import org.seltelin.consultorio.data.Appt
import org.seltelin.consultorio.data.Repo

private suspend fun saveClinicalNote(appt: Appt, text: MutableState<String>, context: Context, writing: MutableState<Boolean>, reload: MutableState<Int>) {
    runCatching {
        Repo.addClinicalNote(appt, text.value)
    }.onSuccess { writing.value = false; reload.value++; Toast.makeText(context, "Nota guardada", Toast.LENGTH_SHORT).show() }
        .onFailure { Toast.makeText(context, "No se pudo guardar", Toast.LENGTH_SHORT).show() }
}
