/*
 * Renders a professional's view of one appointment. While the appointment is null, the screen
 * shows a spinner and a back button. Otherwise a scrolling column shows cards and actions, each
 * chosen by the appointment's status, online flag, start time, attendance and phone. Status
 * changes go through the local setStatus helper, which calls Repo.setStatus in a coroutine. While
 * a request runs, a shared busy flag disables the status buttons. Remembered flags drive the link
 * editor, the no-show dialog and the report dialog, and the dialogs are drawn after the main
 * column only when an appointment exists.
 */
package org.seltelin.consultorio.ui

import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.automirrored.rounded.Chat
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.Done
import androidx.compose.material.icons.rounded.Medication
import androidx.compose.material.icons.rounded.Phone
import androidx.compose.material.icons.rounded.Psychology
import androidx.compose.material.icons.rounded.Videocam
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import java.time.Instant
import kotlinx.coroutines.launch
import org.seltelin.consultorio.data.Appt
import org.seltelin.consultorio.data.Profile
import org.seltelin.consultorio.data.Repo
import org.seltelin.consultorio.data.cleanCallLink
import org.seltelin.consultorio.data.paymentLabel
import org.seltelin.consultorio.data.platformOf
import org.seltelin.consultorio.data.waNumber

/**
 * Content for the header's back IconButton; "Volver" is the icon's content description, not
 * visible text.
 */
private val arrowBackIcon: @Composable () -> Unit = { Icon(Icons.AutoMirrored.Rounded.ArrowBack, "Volver") }

/**
 * Button slots take a RowScope receiver, so these lambdas can be passed directly as content; the
 * leading space in each label separates the text from the icon before it.
 */
private val acceptButtonContent:
    @Composable
    RowScope.() -> Unit = { Icon(Icons.Rounded.Check, null); Text(" Aceptar") }

private val rejectButtonContent: @Composable RowScope.() -> Unit = { Icon(Icons.Rounded.Close, null); Text(" Rechazar") }

private val attendedButtonContent: @Composable RowScope.() -> Unit = { Icon(Icons.Rounded.Done, null); Text(" Asistió") }

private val notAttendedButtonContent: @Composable RowScope.() -> Unit = { Icon(Icons.Rounded.Close, null); Text(" No asistió") }

private val chatButtonContent:
    @Composable
    RowScope.() -> Unit = { Icon(Icons.AutoMirrored.Rounded.Chat, null, Modifier.size(18.dp)); Text(" Chat") }

private val callButtonContent:
    @Composable
    RowScope.() -> Unit = { Icon(Icons.Rounded.Phone, null, Modifier.size(18.dp)); Text(" Llamar") }

private val whatsAppButtonContent: @Composable RowScope.() -> Unit = { Text("WhatsApp") }

private val joinButtonContent:
    @Composable
    RowScope.() -> Unit = { Icon(Icons.Rounded.Videocam, null, Modifier.size(18.dp)); Text(" Unirse") }

private val changeLinkButtonContent: @Composable RowScope.() -> Unit = { Text("Cambiar enlace") }

private val putLinkButtonContent: @Composable RowScope.() -> Unit = { Text("Poner enlace") }

private val cancelAppointmentButtonContent: @Composable RowScope.() -> Unit = {
    Text("Cancelar esta cita", color = MaterialTheme.colorScheme.error)
}

private val medicationsButtonContent:
    @Composable
    RowScope.() -> Unit = {
        Icon(Icons.Rounded.Medication, null, Modifier.size(18.dp))
        Text(" Indicar medicamentos")
    }

private val psychiatristButtonContent:
    @Composable
    RowScope.() -> Unit = {
        Icon(Icons.Rounded.Psychology, null, Modifier.size(18.dp))
        Text(" Recomendar un psiquiatra")
    }

private val reportButtonContent: @Composable RowScope.() -> Unit = {
    Text("Reportar una conducta grave", color = MaterialTheme.colorScheme.onSurfaceVariant)
}

private val backButtonContent: @Composable RowScope.() -> Unit = { Text("Volver") }

private val registerAbsenceButtonContent: @Composable RowScope.() -> Unit = {
    Text("Registrar falta", color = MaterialTheme.colorScheme.error)
}

private val secondBackButtonContent: @Composable RowScope.() -> Unit = { Text("Volver") }

/**
 * Body of the no-show confirmation dialog; the rule it describes is only shown as text here.
 */
private val noShowWarningText: @Composable () -> Unit = {
    Text(
        "Úsalo solo si no llegó ni avisó. Se le notificará y contará como falta: con 3 faltas en 6 " +
            "meses no podrá reservar por 30 días.",
    )
}

private val saveButtonContent:
    @Composable
    RowScope.() -> Unit = { Text("Guardar") }

private val cancelButtonContent:
    @Composable
    RowScope.() -> Unit = { Text("Cancelar") }

private val callLinkLabelText:
    @Composable
    () -> Unit = { Text("Enlace de la llamada") }

private val callLinkPlaceholderText: @Composable () -> Unit = { Text("https://…") }

/** Detalle de una cita: datos, estado, asistencia, enlace de llamada, contacto, cobro y notas. */
@Composable
fun DetailScreen(profile: Profile, appt: Appt?, onBack: () -> Unit, onOpenChat: () -> Unit, onOpenTreatment: () -> Unit, onReferral: () -> Unit) {
    // ctx is used for toasts, the dialer intent and openUrl, all of which run outside composition
    // in click handlers.
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // True while a status request runs; it disables the accept, reject, attended, not-attended and
    // cancel buttons. setStatus clears it, and so does noShowAndNotify, which receives this same
    // state object.
    val busy = remember { mutableStateOf(false) }
    // editLink, err and platform are kept as MutableState objects rather than delegated vars so
    // that shareLinkWithPatient can read and write them after the coroutine finishes.
    val editLink = remember { mutableStateOf(false) }
    val err = remember { mutableStateOf("") }
    // Set to platformOf(clean) just before the link is shared, so shareLinkWithPatient sees the
    // platform detected for the validated link.
    val platform = remember { mutableStateOf("") }
    // Text of the link field. It is seeded from a.callLink each time the editor opens, so edits
    // that were cancelled do not carry over.
    var link by remember { mutableStateOf("") }
    var askNoShow by remember { mutableStateOf(false) }
    var report by remember { mutableStateOf(false) }
    Column(Modifier.fillMaxSize().statusBarsPadding()) {
        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(4.dp)) {
            IconButton(onClick = onBack, content = arrowBackIcon)
            Text(appt?.patientName ?: "Cita", style = MaterialTheme.typography.titleLarge)
        }
        // Sin la cita (aún cargando o fuera de la lista): espera, con la opción de volver.
        if (appt == null) {
            Column(Modifier.fillMaxSize(), Arrangement.Center, Alignment.CenterHorizontally) { CircularProgressIndicator(); TextButton(onClick = onBack, content = backButtonContent) }
            // This only leaves the Column lambda; the function then continues to the return
            // further down, so no dialog is drawn without an appointment.
            return@Column
        }
        // Holds the non-null appointment for the rest of the column and for the setStatus closure.
        val a = appt
        // setStatus avisa al paciente al confirmar o cancelar; su error (p. ej. horario tomado) se muestra tal cual.
        fun setStatus(status: String, done: String) {
            // busy is set before launch so the buttons disable on the same frame as the click, not
            // after the coroutine starts.
            busy.value = true
            scope.launch {
                // runCatching turns any thrown error into a toast; the message comes from the
                // exception when it has one, otherwise a generic text is shown.
                runCatching { Repo.setStatus(a, status) }
                    .onSuccess { Toast.makeText(ctx, done, Toast.LENGTH_SHORT).show() }
                    .onFailure { Toast.makeText(ctx, it.message ?: "No se pudo actualizar.", Toast.LENGTH_LONG).show() }
                // Reached after either outcome, so the buttons are re-enabled on both success and
                // failure.
                busy.value = false
            }
        }
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            AppCard {
                // A blank service falls back to "Consulta"; the status chip sits at the end of the
                // row.
                Row(verticalAlignment = Alignment.CenterVertically) { Text(a.service.ifBlank { "Consulta" }, Modifier.weight(1f), style = MaterialTheme.typography.titleMedium); StatusChip(a.status) }
                // Label/value pairs with blank values dropped. For example, duration 0 becomes ""
                // and its row is omitted, and firstVisit null is omitted too. Attendance "no_show"
                // is shown as "No asistió", while any other attendance value is printed as stored.
                listOf(
                    "Paciente" to a.patientName, "Modalidad" to a.modality, "Fecha" to "${dayText(a.start)} · ${timeText(a.start)}",
                    "Duración" to (if (a.duration > 0) "${a.duration} min" else ""), "Motivo" to a.reason, "Lugar" to a.location,
                    "Primera vez" to when (a.firstVisit) { true -> "Sí"; false -> "No"; null -> "" }, "Pago" to paymentLabel(a.paymentMethod),
                    "Asistencia" to (if (a.attendance == "no_show") "No asistió" else a.attendance),
                ).filter { it.second.isNotBlank() }.forEach { (k, v) -> Text("$k: $v", style = MaterialTheme.typography.bodyMedium) }
            }
            PreNoteCard(a)
            // Pending appointments can be accepted (status confirmed) or rejected (status
            // cancelled).
            if (a.status == "pending") Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Button(onClick = { setStatus("confirmed", "Cita aceptada") }, enabled = !busy.value, content = acceptButtonContent)
                OutlinedButton(onClick = { setStatus("cancelled", "Cita rechazada") }, enabled = !busy.value, content = rejectButtonContent)
            }
            // Cita confirmada que ya empezó y sin asistencia registrada: asistió (se concluye) o falta.
            if (a.status == "confirmed" && !a.start.isAfter(Instant.now()) && a.attendance.isBlank()) Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Marking attendance moves the appointment to completed.
                Button(onClick = { setStatus("completed", "Cita concluida") }, enabled = !busy.value, content = attendedButtonContent)
                // A no-show does not change the status here; it opens the confirmation dialog
                // first.
                OutlinedButton(onClick = { askNoShow = true }, enabled = !busy.value, content = notAttendedButtonContent)
            }
            // Shown only while callOpen is true; isPro = true marks the caller as the professional
            // side.
            if (a.callOpen) SeltelinCallButton(a.id, Modifier.fillMaxWidth(), other = a.patientName, isPro = true)
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                FilledTonalButton(onClick = onOpenChat, content = chatButtonContent)
                if (a.phone.isNotBlank()) {
                    // ACTION_DIAL opens the dialer with the number filled in without placing the
                    // call. NEW_TASK allows starting from a non-Activity context. runCatching
                    // ignores the failure when no app handles the intent.
                    OutlinedButton(onClick = { runCatching { ctx.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:${a.phone}")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) } }, content = callButtonContent)
                    // The phone is passed through waNumber before it is put into the wa.me path.
                    OutlinedButton(onClick = { openUrl(ctx, "https://wa.me/${waNumber(a.phone)}") }, content = whatsAppButtonContent)
                }
                // Join is offered only for online appointments that already have a link.
                if (a.online && a.callLink.isNotBlank()) OutlinedButton(onClick = { openUrl(ctx, a.callLink) }, content = joinButtonContent)
            }
            // The link editor appears only for online appointments that are still pending or
            // confirmed.
            if (a.online && (a.status == "pending" || a.status == "confirmed")) AppCard {
                if (editLink.value) {
                    // Typing clears err, so the error state and supporting text go away as soon as
                    // the user edits the link.
                    OutlinedTextField(link, { link = it; err.value = "" }, Modifier.fillMaxWidth(), label = callLinkLabelText, placeholder = callLinkPlaceholderText,
                        singleLine = true, isError = err.value.isNotBlank(), supportingText = if (err.value.isNotBlank()) ({ Text(err.value) }) else null)
                    Row {
                        // Un enlace que no es https:// válido se rechaza antes de guardarlo.
                        TextButton(onClick = {
                            val clean = cleanCallLink(link)
                            if (clean == null) err.value = "Enlace no válido"
                            else { platform.value = platformOf(clean); scope.launch { shareLinkWithPatient(a, clean, platform, ctx, editLink, err) } }
                        }, content = saveButtonContent)
                        // Cancel only closes the editor; nothing is saved and link is reset the
                        // next time the editor opens.
                        TextButton(onClick = { editLink.value = false }, content = cancelButtonContent)
                    }
                } else {
                    Text(a.callLink.ifBlank { "Sin enlace de llamada" }, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
                    // Opening the editor copies the current saved link and clears any old error.
                    // The button reads "Poner enlace" when no link exists and "Cambiar enlace"
                    // otherwise.
                    TextButton(onClick = { link = a.callLink; err.value = ""; editLink.value = true }, content = if (a.callLink.isBlank()) putLinkButtonContent else changeLinkButtonContent)
                }
            }
            QuickMessages(profile, a)
            PaymentCard(profile, a)
            ClinicalNotesCard(a)
            // Medications and psychiatrist referral are offered only for confirmed or completed
            // appointments.
            if (a.status == "confirmed" || a.status == "completed") {
                OutlinedButton(onClick = onOpenTreatment, Modifier.fillMaxWidth(), content = medicationsButtonContent)
                OutlinedButton(onClick = onReferral, Modifier.fillMaxWidth(), content = psychiatristButtonContent)
            }
            // Cancelling needs a confirmed appointment that isUpcoming, and it reuses setStatus
            // with status cancelled.
            if (a.status == "confirmed" && a.isUpcoming()) TextButton(onClick = { setStatus("cancelled", "Cita cancelada") }, enabled = !busy.value, content = cancelAppointmentButtonContent)
            // Reporting is available in every status.
            TextButton(onClick = { report = true }, content = reportButtonContent)
        }
    }
    // Without an appointment nothing below is drawn; after this check appt is smart-cast to
    // non-null for the dialogs.
    if (appt == null) return
    // Falta: el servidor la registra y avisa al paciente; noShowAndNotify libera busy al terminar.
    if (askNoShow) AlertDialog(
        onDismissRequest = { askNoShow = false },
        confirmButton = { TextButton(onClick = { askNoShow = false; busy.value = true; scope.launch { noShowAndNotify(appt, ctx, busy) } }, content = registerAbsenceButtonContent) },
        dismissButton = { TextButton(onClick = { askNoShow = false }, content = secondBackButtonContent) },
        text = noShowWarningText,
    )
    // aboutPro = false targets the report at the patient of this appointment; closing the dialog
    // resets report to false.
    if (report) ReportDialog(appt.patientName, appt.id, aboutPro = false) { report = false }
}
