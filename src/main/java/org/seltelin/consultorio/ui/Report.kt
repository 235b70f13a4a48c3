/*
 * Shows a modal dialog where a user reports the other party of an appointment by picking one
 * reason chip and writing a description, then sends it with Push.report inside a coroutine.
 * `aboutPro` picks both the reason catalog and the kind string that is sent. Reason, text and busy
 * live in remembered Compose state, and the confirm button's enabled check gates sending. The
 * dialog closes through onDone only when the send returns no error.
 */
package org.seltelin.consultorio.ui

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import org.seltelin.consultorio.work.Push

// Catálogos de motivo para reportes: el paciente reporta al especialista y el especialista
// reporta al paciente, con catálogos distintos.
val PATIENT_REASONS = listOf(
    "Trato agresivo o insultos", "Acoso o mensajes fuera de lugar",
    "Conducta inapropiada en la sesión", "Datos falsos o suplantación", "Otro"
)
/**
 * The chosen entry's own text is sent as the reason, so editing an entry changes the value
 * submitted.
 */
val PRO_REASONS = listOf(
    "Trato irrespetuoso o discriminación", "Acoso o mensajes fuera de lugar",
    "No se presentó o canceló sin aviso", "Cobro indebido o distinto al acordado",
    "Conducta poco ética o no profesional", "Otro"
)

// Flujo de reporte: motivo (chips) + detalle + envío. Motivo y texto de ayuda cambian según
// `aboutPro` (a quién se reporta). `who` = nombre de la otra parte para el copy.
@Composable
fun ReportDialog(who: String, apptId: String, aboutPro: Boolean, onDone: () -> Unit) {
    // Captured during composition so the toast shown inside the coroutine has a context.
    val context = LocalContext.current
    // Tied to this composition, so a send still running is cancelled if the dialog leaves the
    // screen.
    val scope = rememberCoroutineScope()
    // Empty means no chip chosen yet, which keeps the confirm button disabled.
    var reason by remember { mutableStateOf("") }
    var text by remember { mutableStateOf("") }
    // True while a request is in flight; it disables confirm so repeated taps can't send
    // duplicates.
    var busy by remember { mutableStateOf(false) }
    val reasons = if (aboutPro) PRO_REASONS else PATIENT_REASONS

    AlertDialog(
        onDismissRequest = onDone,
        title = { Text("Reportar a $who") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Text(
                    if (aboutPro)
                        "Cuéntanos si hubo un trato inadecuado, un cobro indebido o una conducta poco ética. El especialista no ve tu reporte."
                    else "Solo para agresiones, acoso o conductas graves, no por desacuerdos clínicos. La persona no ve tu reporte.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium
                )
                FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Single choice: a click replaces the previous reason, and clicking the
                    // selected chip leaves it selected.
                    reasons.forEach { r ->
                        FilterChip(
                            selected = reason == r,
                            onClick = { reason = r },
                            label = { Text(r) }
                        )
                    }
                }
                // Input is cut to its first 600 characters. The minimum of 10 is checked after
                // trimming, so "  hola  " counts as 4 and confirm stays off.
                OutlinedTextField(
                    value = text, onValueChange = { text = it.take(600) },
                    label = { Text("Cuéntanos qué pasó (mínimo 10 caracteres)") },
                    modifier = Modifier.fillMaxWidth(),
                    minLines = 3
                )
            }
        },
        confirmButton = {
            TextButton(
                enabled = !busy && reason.isNotBlank() && text.trim().length >= 10,
                onClick = {
                    busy = true
                    scope.launch {
                        // A null result means success; a non-null one is a message to show. The
                        // trimmed text sent is the same text the enabled check measured.
                        val err = Push.report(if (aboutPro) "report_pro" else "report", apptId, reason, text.trim())
                        Toast.makeText(context, err ?: "Reporte enviado. Lo revisaremos con cuidado.", Toast.LENGTH_LONG).show()
                        // Reset on both outcomes so the user can retry after an error.
                        busy = false
                        // On error the dialog stays open with the reason and text kept.
                        if (err == null) onDone()
                    }
                }
            ) { Text("Enviar reporte") }
        },
        dismissButton = { TextButton(onClick = onDone) { Text("Cancelar") } }
    )
}
