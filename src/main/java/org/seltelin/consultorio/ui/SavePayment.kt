/*
 * Marks an appointment paid through Repo with the chosen method and amount. Success leaves edit
 * mode and confirms; failure only shows a message.
 */
package org.seltelin.consultorio.ui

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import org.seltelin.consultorio.data.Appt
import org.seltelin.consultorio.data.Repo

private suspend fun savePayment(appt: Appt, method: MutableState<String>, amount: MutableState<String>, context: Context, editing: MutableState<Boolean>) {
    runCatching {
        // Amount text that is not a whole number, such as "12.50" or empty, is stored as 0.
        Repo.setPaid(appt, true, method.value, amount.value.toLongOrNull() ?: 0L)
    }.onSuccess { editing.value = false; Toast.makeText(context, "Pago registrado", Toast.LENGTH_SHORT).show() }
        .onFailure { Toast.makeText(context, "No se pudo guardar", Toast.LENGTH_SHORT).show() }
}
