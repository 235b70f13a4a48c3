/*
 * Posts a payment reminder for an appointment to the notify endpoint, then toasts the returned
 * detail or, when null, a default message.
 */
package org.seltelin.consultorio.ui

import android.content.Context
import android.widget.Toast
import org.seltelin.consultorio.data.Appt
import org.seltelin.consultorio.work.Push

suspend fun sendPaymentReminder(appt: Appt, context: Context) {
    val detail = Push.post("/api/notify", """{"kind":"payment","apptId":"${appt.id}"}""")
    Toast.makeText(context, detail ?: "Le enviamos un recordatorio amable", Toast.LENGTH_LONG).show()
}
