/*
 * Renders the appointment-detail cards a professional works with around a session: the patient's
 * pre-appointment note, payment tracking, WhatsApp message shortcuts and private clinical notes.
 * Each composable returns early and draws nothing when the appointment's status or data makes its
 * card irrelevant, so callers can place them all unconditionally. Saving goes through Repo suspend
 * calls launched on a remembered coroutine scope, and failures are reported with a Toast instead
 * of being thrown. Payment and note editing each open an AlertDialog from a local showDialog flag,
 * and the dialog holds its own draft state. The notes card reloads its list by bumping a refresh
 * counter that keys its loading effect.
 */
package org.seltelin.consultorio.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import java.time.Instant
import java.util.Locale
import kotlinx.coroutines.launch
import org.seltelin.consultorio.data.Appt
import org.seltelin.consultorio.data.ClinicalNote
import org.seltelin.consultorio.data.Profile
import org.seltelin.consultorio.data.Repo
import org.seltelin.consultorio.data.waNumber

/**
 * Label and skeleton pairs for the note dialog. Order matters: the dialog opens with index 1
 * (first interview) when there are no notes and index 2 (follow-up) otherwise. Index 0 is the
 * blank template, and picking it clears the draft.
 */
private val noteTemplates = listOf(
    "En blanco" to "",
    "Primera entrevista" to (
        "Motivo de consulta:\n\nHistoria del problema (desde cuándo, qué lo empeora o mejora):\n\n" +
            "Antecedentes relevantes (salud, familia, tratamientos previos):\n\nRed de apoyo:\n\n" +
            "Riesgo (ideación, autolesión, consumo):\n\nImpresión inicial:\n\nAcuerdos y siguiente paso:\n"
        ),
    "Seguimiento" to (
        "Cómo llegó hoy:\n\nTemas trabajados:\n\nAvances o cambios desde la última sesión:\n\nTarea para la próxima:\n"
        ),
    "SOAP" to (
        "S (lo que refiere el paciente):\n\nO (lo que observé):\n\nA (valoración):\n\nP (plan):\n"
        ),
    "Cierre de proceso" to (
        "Motivo del cierre:\n\nObjetivos alcanzados:\n\nRecomendaciones:\n\nSeguimiento sugerido:\n"
        ),
)

/**
 * Chip options in the payment dialog. The chosen string is saved as given as the paid method, and
 * "Transferencia" is preselected when the appointment has no method recorded.
 */
private val payMethods = listOf("Efectivo", "Transferencia", "Tarjeta", "Mercado Pago", "Otro")

/** Nota que el paciente dejó antes de la cita; no se muestra si está vacía. */
@Composable
fun PreNoteCard(a: Appt) {
    // isBlank also hides the card when the note holds only spaces or newlines.
    if (a.preNote.isBlank()) return
    AppCard(accent = MaterialTheme.colorScheme.primary) {
        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(
                "Antes de la cita, tu paciente quiere que sepas",
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.primary,
            )
            Text(a.preNote, style = MaterialTheme.typography.bodyLarge)
        }
    }
}

/**
 * Precio sugerido: el del servicio cuyo nombre aparece en la cita; si no, el del primer servicio
 * con la misma modalidad (en línea o presencial).
 */
private fun suggestedPrice(p: Profile, a: Appt): Long {
    // The match checks whether the appointment's service text contains the service name, ignoring
    // case, and the first service in list order wins. With services "Terapia" then "Terapia de
    // pareja", an appointment for "Terapia de pareja" matches "Terapia" first and takes its price.
    val byName = p.services.firstOrNull { a.service.contains(it.name, ignoreCase = true) }?.price
    if (byName != null) return byName
    // The fallback matches on modality only. It returns 0 when no service matches, and the dialog
    // treats 0 as no suggestion and leaves the amount field empty.
    return p.services.firstOrNull { it.online == a.online }?.price ?: 0L
}

/**
 * Groups thousands with the Mexican Spanish locale, so 1500 becomes "$1,500" and 0 becomes "$0".
 */
fun money(n: Long): String = "\$" + String.format(Locale("es", "MX"), "%,d", n)

@Composable
fun PaymentCard(p: Profile, a: Appt) {
    // Only confirmed or completed appointments get the payment card. Pending, cancelled or any
    // other status renders nothing.
    if (a.status != "confirmed" && a.status != "completed") return
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // One flag serves both "Marcar como pagada" and "Editar", so both open the same dialog. What
    // differs is driven by a.paid: the initial amount and method, and whether Desmarcar appears.
    var showDialog by remember { mutableStateOf(false) }
    AppCard {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(AnxIcons.programa, null, Modifier.size(22.dp), tint = MaterialTheme.colorScheme.primary)
                Text("  Cobro", modifier = Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
                if (a.paid) Text("Pagada", style = MaterialTheme.typography.labelLarge, color = MaterialTheme.colorScheme.primary)
            }
            if (a.paid) {
                // A paid appointment with a blank method shows a placeholder instead of an empty
                // segment after the amount.
                Text(
                    money(a.paidAmount) + " · " + a.paidMethod.ifBlank { "sin método" },
                    style = MaterialTheme.typography.bodyLarge,
                )
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    FilledTonalButton(onClick = { shareReceipt(ctx, p, a) }) { Text("Compartir recibo") }
                    TextButton(onClick = { showDialog = true }) { Text("Editar") }
                }
            } else {
                Text(
                    "Lleva el control de lo que te pagan. Calmia no cobra comisión ni procesa pagos.",
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    Button(onClick = { showDialog = true }) { Text("Marcar como pagada") }
                    OutlinedButton(onClick = { scope.launch { sendPaymentReminder(a, ctx) } }, content = ProToolsSingletons.remindPaymentLabel)
                    // Compares against the device clock, so completion is offered only once the
                    // start time has passed, and not again once it is completed.
                    if (a.start.isBefore(Instant.now()) && a.status != "completed") {
                        FilledTonalButton(onClick = {
                            scope.launch {
                                try {
                                    // Nothing local changes on success. The button's visibility
                                    // depends on a.status, so it goes away only when a
                                    // recomposition supplies an Appt with the new status.
                                    Repo.setStatus(a, "completed")
                                    Toast.makeText(ctx, "Marcada como completada.", Toast.LENGTH_LONG).show()
                                } catch (_: Exception) {
                                    Toast.makeText(ctx, "No se pudo actualizar.", Toast.LENGTH_LONG).show()
                                }
                            }
                        }) { Text("Marcar como completada") }
                    }
                }
            }
        }
    }
    if (showDialog) {
        // These remember calls have no keys, so the draft is built when the dialog enters
        // composition and dropped when it leaves. Each opening therefore starts again from the
        // appointment's saved method and amount.
        var method by remember { mutableStateOf(a.paidMethod.ifBlank { "Transferencia" }) }
        var amount by remember {
            // A previously recorded amount takes priority over the suggestion. An unpaid
            // appointment with a suggested 800 opens with "800", and a suggestion of 0 opens with
            // an empty field instead of "0".
            val sug = if (a.paidAmount > 0) a.paidAmount else suggestedPrice(p, a)
            mutableStateOf(if (sug > 0) sug.toString() else "")
        }
        AlertDialog(
            onDismissRequest = { showDialog = false },
            confirmButton = {
                TextButton(onClick = {
                    scope.launch {
                        try {
                            // The field holds only digits, so toLongOrNull fails only when it is
                            // empty, and an empty field saves as 0. The dialog closes only after
                            // the save succeeds. On failure it stays open with the draft intact.
                            Repo.setPaid(a, true, method, amount.toLongOrNull() ?: 0L)
                            showDialog = false
                            Toast.makeText(ctx, "Marcada como pagada.", Toast.LENGTH_LONG).show()
                        } catch (e: Exception) {
                            Toast.makeText(ctx, "No se pudo guardar.", Toast.LENGTH_LONG).show()
                        }
                    }
                }) { Text("Guardar") }
            },
            dismissButton = {
                Row {
                    // Desmarcar appears only when editing an appointment that is already paid.
                    if (a.paid) {
                        TextButton(onClick = {
                            scope.launch {
                                try {
                                    // Unmarking also clears the amount and method. A failure here
                                    // is shown and leaves the dialog open.
                                    Repo.setPaid(a, false, "", 0L)
                                    showDialog = false
                                } catch (_: Exception) {
                                    Toast.makeText(ctx, "No se pudo guardar.", Toast.LENGTH_LONG).show()
                                }
                            }
                        }) { Text("Desmarcar") }
                    }
                    TextButton(onClick = { showDialog = false }) { Text("Cancelar") }
                }
            },
            title = { Text("Registro de pago") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    FlowRow(
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                    ) {
                        payMethods.forEach { m ->
                            FilterChip(selected = method == m, onClick = { method = m }, label = { Text(m) })
                        }
                    }
                    OutlinedTextField(
                        value = amount,
                        onValueChange = { amount = it.filter { c -> c.isDigit() }.take(7) },
                        label = { Text("Monto (MXN)") },
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
            },
        )
    }
}

private fun shareReceipt(ctx: Context, p: Profile, a: Appt) {
    // The receipt is built from profile and appointment fields. A blank service or method gets
    // default wording, and the amount uses the same formatting as the card.
    val text = StringBuilder()
        .appendLine("Recibo de consulta")
        .appendLine("Especialista: ${p.name}")
        .appendLine("Paciente: ${a.patientName}")
        .appendLine("Fecha: ${dayText(a.start)} · ${timeText(a.start)}")
        .appendLine("Servicio: ${a.service.ifBlank { "Consulta" }}")
        .appendLine("Monto: ${money(a.paidAmount)} (${a.paidMethod.ifBlank { "pago directo" }})")
        .appendLine()
        .append("Gracias. Agenda tu siguiente cita en https://agenda.example/profesionales/${p.id}")
        .toString()
    val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
    // FLAG_ACTIVITY_NEW_TASK lets the chooser start from a non-Activity context. runCatching
    // discards any failure to start it, so the user sees no error.
    runCatching { ctx.startActivity(Intent.createChooser(send, "Compartir recibo").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
}

/** Mensajes rápidos por WhatsApp (abren wa.me). */
@Composable
fun QuickMessages(p: Profile, a: Appt) {
    // The card needs a phone number and a confirmed, pending or completed status. Cancelled and
    // other statuses render nothing.
    if (a.phone.isBlank() || (a.status != "confirmed" && a.status != "pending" && a.status != "completed")) return
    val ctx = LocalContext.current
    // Greetings use the first word of the name, and a name with no space is used whole.
    val first = a.patientName.substringBefore(' ')
    val whenTxt = whenText(a.start)
    // Choices depend on isUpcoming. Upcoming appointments get Recordatorio and Reprogramar, plus
    // Enviar enlace for online ones with a call link or Cómo llegar for in-person ones when the
    // profile has an address. Past appointments get only Agradecer. Buttons appear in the order
    // the options are added.
    val options = buildList {
        if (a.isUpcoming()) {
            add("Recordatorio" to "Hola $first, te recuerdo tu cita conmigo el $whenTxt. ¿Me confirmas que sí puedes asistir?")
        }
        if (a.isUpcoming() && a.online && a.callLink.isNotBlank()) {
            add("Enviar enlace" to "Hola $first, este es el enlace para nuestra sesión del $whenTxt: ${a.callLink}")
        }
        if (a.isUpcoming() && !a.online && p.address.isNotBlank()) {
            add("Cómo llegar" to "Hola $first, nos vemos el $whenTxt en ${p.address}. Si necesitas algo antes, me escribes.")
        }
        if (a.isUpcoming()) {
            add("Reprogramar" to "Hola $first, ¿podemos mover nuestra cita del $whenTxt? Puedes elegir otro horario aquí: https://agenda.example/profesionales/${p.id}")
        }
        if (!a.isUpcoming()) {
            add("Agradecer" to "Gracias por tu sesión de hoy, $first. Cuando quieras agendar la siguiente: https://agenda.example/profesionales/${p.id}")
        }
    }
    if (options.isEmpty()) return

    AppCard {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text("Mensajes rápidos por WhatsApp", style = MaterialTheme.typography.titleMedium)
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                options.forEach { (label, message) ->
                    OutlinedButton(onClick = {
                        openUrl(ctx, "https://wa.me/${waNumber(a.phone)}?text=${Uri.encode(message)}")
                    }) { Text(label) }
                }
            }
        }
    }
}

/** Notas clínicas privadas del paciente de la cita; se muestran como máximo seis. */
@Composable
fun ClinicalNotesCard(a: Appt) {
    // Only cancelled appointments hide the notes. Every other status shows them.
    if (a.status == "cancelled") return
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // Keying on patientKey resets the list to null (loading) when the card is shown for a
    // different patient. Without it, the previous patient's notes would stay visible until the new
    // load finished.
    var notes by remember(a.patientKey) { mutableStateOf<List<ClinicalNote>?>(null) }
    // This counter is only a trigger. Its value carries no meaning beyond changing to restart the
    // loading effect.
    var refresh by remember { mutableStateOf(0) }
    var showDialog by remember { mutableStateOf(false) }

    // Bumping refresh reruns this load after an add or delete. A load failure is shown and keeps
    // the notes as they were, so they don't read as "no notes yet".
    LaunchedEffect(a.patientKey, refresh) {
        notes = runCatching { Repo.clinicalNotes(a.profileId, a.patientKey) }
            .getOrElse { Toast.makeText(ctx, "No se pudieron cargar las notas.", Toast.LENGTH_LONG).show(); return@LaunchedEffect }
    }

    AppCard {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(AnxIcons.recursos, null, Modifier.size(22.dp), tint = MaterialTheme.colorScheme.primary)
                Text("  Notas clínicas", modifier = Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
                TextButton(onClick = { showDialog = true }) { Text("Agregar nota") }
            }
            Text(
                "Privadas: solo las ves tú. Tu paciente no tiene acceso.",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // Copying the list into a local makes the null check smart-cast. null means still
            // loading, which is kept apart from an empty list.
            val list = notes
            when {
                list == null -> Text("Cargando…", color = MaterialTheme.colorScheme.onSurfaceVariant)
                list.isEmpty() -> Text(
                    "Aún no tienes notas de ${a.patientName.substringBefore(' ')}.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                else -> list.take(6).forEach { n ->
                    Column(modifier = Modifier.fillMaxWidth()) {
                        // A note without a timestamp is labelled "Ahora" instead of a date.
                        val date = n.createdAt?.let { "${dayText(it)} · ${timeText(it)}" } ?: "Ahora"
                        Text(date, style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.primary)
                        Text(n.text, style = MaterialTheme.typography.bodyMedium)
                        // Deletion runs right away, with no confirmation step.
                        TextButton(onClick = {
                            scope.launch {
                                // The list reloads only after a successful delete. A failure
                                // leaves the note in place and says so.
                                try { Repo.deleteClinicalNote(n.id); refresh++ } catch (_: Exception) { Toast.makeText(ctx, "No se pudo borrar la nota.", Toast.LENGTH_LONG).show() }
                            }
                        }) { Text("Borrar") }
                    }
                }
            }
        }
    }

    if (showDialog) {
        // Plantilla según el historial: sin notas previas, primera entrevista; con notas, seguimiento.
        var text by remember { mutableStateOf(noteTemplates[if (notes.isNullOrEmpty()) 1 else 2].second) }
        AlertDialog(
            onDismissRequest = { showDialog = false },
            confirmButton = {
                TextButton(onClick = {
                    scope.launch {
                        // A draft that is empty or only whitespace is ignored without any message,
                        // and the dialog stays open.
                        val body = text.trim()
                        if (body.isEmpty()) return@launch
                        try {
                            Repo.addClinicalNote(a, body)
                            // The text is cleared and refresh bumped only after the save succeeds,
                            // so the list reloads with the new note. A failure keeps the draft for
                            // another try.
                            text = ""
                            showDialog = false
                            refresh++
                        } catch (_: Exception) {
                            Toast.makeText(ctx, "No se pudo guardar.", Toast.LENGTH_LONG).show()
                        }
                    }
                }) { Text("Guardar") }
            },
            dismissButton = { TextButton(onClick = { showDialog = false }) { Text("Cancelar") } },
            title = { Text("Nueva nota clínica") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    FlowRow(
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                    ) {
                        noteTemplates.forEach { (label, tpl) ->
                            FilterChip(selected = false, onClick = { text = tpl }, label = { Text(label) })
                        }
                    }
                    OutlinedTextField(
                        value = text,
                        onValueChange = { text = it.take(4000) },
                        minLines = 8,
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
            },
        )
    }
    Spacer(Modifier.height(0.dp))
}
