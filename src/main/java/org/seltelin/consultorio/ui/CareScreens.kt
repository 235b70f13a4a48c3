/*
 * Two Compose screens act on one appointment for the given profile: one edits and shares a
 * versioned medication plan, the other sends the patient a psychiatrist suggestion. Each keeps its
 * form in remembered state and loads remote data through Repo inside a LaunchedEffect. The action
 * validates the form, then runs the Repo write in a coroutine from rememberCoroutineScope, setting
 * a busy flag around it. It calls onBack only on success. While appt is null, each screen shows
 * only a spinner.
 */
package org.seltelin.consultorio.ui

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.Medication
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material.icons.rounded.Send
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import org.seltelin.consultorio.data.Appt
import org.seltelin.consultorio.data.MED_SCHEDULES
import org.seltelin.consultorio.data.Med
import org.seltelin.consultorio.data.Profile
import org.seltelin.consultorio.data.Psychiatrist
import org.seltelin.consultorio.data.Repo
import org.seltelin.consultorio.data.Treatment
import org.seltelin.consultorio.data.TreatmentVersion

/**
 * Name suggestions for the medication field. They are matched by case-insensitive prefix only
 * while the typed name has 1 to 3 characters, and at most 4 are shown.
 */
private val COMMON_MEDS = listOf(
    "Sertralina","Escitalopram","Fluoxetina","Paroxetina","Venlafaxina","Duloxetina","Bupropión",
    "Mirtazapina","Trazodona","Clonazepam","Alprazolam","Quetiapina","Aripiprazol","Litio",
    "Lamotrigina","Metilfenidato","Atomoxetina"
)

/**
 * initial holds the current saved treatment, or null when none exists yet. It decides whether a
 * change note is required and is passed to Repo.saveTreatment along with the edited list.
 */
@Composable
fun TreatmentScreen(profile: Profile, appt: Appt?, onBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var initial by remember { mutableStateOf<Treatment?>(null) }
    var history by remember { mutableStateOf<List<TreatmentVersion>>(emptyList()) }
    var loaded by remember { mutableStateOf(false) }
    // Starts with one blank Med so the form always has a card to fill. A snapshot state list makes
    // add, removeAt and index replacement recompose the cards.
    val meds = remember { mutableStateListOf(Med()) }
    var indications by remember { mutableStateOf("") }
    var changeNote by remember { mutableStateOf("") }
    var saving by remember { mutableStateOf(false) }
    // Keyed on appt?.id, so the load runs again when the appointment arrives or changes. While
    // appt is null it returns at once, leaving loaded false and the spinner visible.
    LaunchedEffect(appt?.id) {
        if (appt == null) return@LaunchedEffect
        // A failed load shows an error and leaves loaded false, so the spinner stays and save stays
        // disabled: saving then would replace the existing treatment without its version.
        val (t, h) = runCatching { Repo.loadTreatment(profile.id, appt.patientUid) }
            .getOrElse { Toast.makeText(context, "No se pudo cargar el tratamiento.", Toast.LENGTH_LONG).show(); return@LaunchedEffect }
        initial = t; history = h
        // With no saved treatment, the blank Med and empty indications stay. A saved treatment
        // with an empty list still gets one blank card. clear() comes first so the initial blank
        // entry is not kept alongside the loaded ones.
        if (t != null) { meds.clear(); meds.addAll(t.meds.ifEmpty { listOf(Med()) }); indications = t.indications }
        loaded = true
    }
    Column(Modifier.fillMaxSize().statusBarsPadding()) {
        // The save action is disabled while a save runs or before the load finishes.
        EditTop("Medicamentos", onBack, saving || !loaded) {
            if (appt == null) return@EditTop
            // Only rows with a name need dose and schedule; a fully blank row passes. For example,
            // name "Litio" with a blank dose is rejected, while all fields blank is accepted.
            if (meds.any { it.name.isNotBlank() && (it.dose.isBlank() || it.schedule.isBlank()) }) {
                Toast.makeText(context, "Cada medicamento necesita dosis y horario.", Toast.LENGTH_SHORT).show(); return@EditTop
            }
            // The note is required only when a previous version exists; for a first indication its
            // field is not even shown.
            if (initial != null && changeNote.isBlank()) {
                Toast.makeText(context, "Escribe brevemente qué cambió.", Toast.LENGTH_SHORT).show(); return@EditTop
            }
            // Set before launching so the disabled top bar blocks a second save while the request
            // runs.
            saving = true
            scope.launch {
                runCatching {
                    // toList() passes a plain list copy instead of the live state list the form
                    // keeps editing.
                    Repo.saveTreatment(profile, appt, meds.toList(), indications, changeNote, initial)
                }.onSuccess { Toast.makeText(context, "Indicaciones compartidas.", Toast.LENGTH_SHORT).show(); onBack() }
                    .onFailure { Toast.makeText(context, it.message ?: "No se pudo guardar.", Toast.LENGTH_LONG).show() }
                // Runs after either outcome; on success it runs after onBack() has been called.
                saving = false
            }
        }
        if (appt == null || !loaded) Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
        else EditBody {
            // Shows the loaded version number, or "primera indicación" when there is no saved
            // treatment.
            Text("Para ${appt.patientName}" + (initial?.let { " · versión ${it.version}" } ?: " · primera indicación"), color = MaterialTheme.colorScheme.onSurfaceVariant)
            meds.forEachIndexed { index, med ->
                AppCard {
                    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        // The remove button appears only when there is more than one card, so the
                        // list never becomes empty.
                        Row(verticalAlignment = Alignment.CenterVertically) { IconBubble(Icons.Rounded.Medication, size = 32.dp); Text("  Medicamento ${index + 1}", Modifier.weight(1f), style = MaterialTheme.typography.titleMedium); if (meds.size > 1) IconButton({ meds.removeAt(index) }) { Icon(Icons.Rounded.Close, null) } }
                        // Each edit replaces the element at index with a modified copy; the list
                        // replacement is what triggers recomposition.
                        Field(med.name, { meds[index] = med.copy(name = it) }, "Medicamento y presentación", maxLen = 80, placeholder = "Ej. Sertralina 50 mg")
                        // Typing "Flu" offers Fluoxetina. Picking a chip sets "Fluoxetina " with a
                        // trailing space, so the name grows past 3 characters, the chips
                        // disappear, and the user can keep typing the presentation.
                        if (med.name.length in 1..3) FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) { COMMON_MEDS.filter { it.startsWith(med.name, true) }.take(4).forEach { suggestion -> FilterChip(false, { meds[index] = med.copy(name = "$suggestion ") }, label = { Text(suggestion) }) } }
                        Field(med.dose, { meds[index] = med.copy(dose = it) }, "Dosis (cuánto cada vez)", maxLen = 60, placeholder = "Ej. 1 tableta")
                        Text("Cuándo tomarlo", style = MaterialTheme.typography.labelLarge)
                        // Selection is by equality with a MED_SCHEDULES entry. The schedule stays
                        // blank until a chip is tapped, which fails validation for a named row.
                        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) { MED_SCHEDULES.forEach { schedule -> FilterChip(med.schedule == schedule, { meds[index] = med.copy(schedule = schedule) }, label = { Text(schedule) }) } }
                        // 0 means no end date and displays as an empty field. Input keeps only
                        // digits, then the first three: "1a205" becomes "120", and empty text
                        // becomes 0, so the maximum is 999.
                        OutlinedTextField(if (med.days == 0) "" else med.days.toString(), { meds[index] = med.copy(days = it.filter(Char::isDigit).take(3).toIntOrNull() ?: 0) }, modifier = Modifier.fillMaxWidth(), label = { Text("Días de tratamiento (opcional)") }, supportingText = { Text("Déjalo vacío si no tiene fecha de término.") }, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number), singleLine = true, shape = RoundedCornerShape(16.dp))
                        Field(med.notes, { meds[index] = med.copy(notes = it) }, "Indicaciones (opcional)", maxLen = 160, placeholder = "Ej. Con alimentos")
                    }
                }
            }
            // Adding is capped at 20 medication cards.
            if (meds.size < 20) OutlinedButton({ meds.add(Med()) }, Modifier.fillMaxWidth()) { Icon(Icons.Rounded.Add, null); Text("  Agregar medicamento") }
            Field(indications, { indications = it }, "Indicaciones generales (opcional)", maxLen = 1500, minLines = 3)
            if (initial != null) Field(changeNote, { changeNote = it }, "¿Qué cambió?", maxLen = 300, placeholder = "Ej. Subimos la dosis de sertralina")
            Text("Es un registro de seguimiento para tu paciente y no sustituye la receta médica oficial.", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
            // Each history entry shows its version, a date through dayText when at is set, the
            // note if any, and "name dose" pairs. A med with a blank dose shows just its name; if
            // every pair is blank it shows "Sin medicamentos".
            if (history.isNotEmpty()) { SectionTitle("Historial"); history.forEach { item -> Column(Modifier.padding(bottom = 6.dp)) { Text("Versión ${item.version}${item.at?.let { " · " + dayText(it) }.orEmpty()}", style = MaterialTheme.typography.labelLarge); if (item.changeNote.isNotBlank()) Text(item.changeNote, style = MaterialTheme.typography.bodyMedium); Text(item.meds.joinToString(" · ") { "${it.name} ${it.dose}".trim() }.ifBlank { "Sin medicamentos" }, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium) } } }
            Spacer(Modifier.height(24.dp))
        }
    }
}

/**
 * own switches between picking a specific psychiatrist and letting the service suggest one. In the
 * second mode selected is null and is sent as such to Repo.sendReferral.
 */
@Composable
fun ReferralScreen(profile: Profile, appt: Appt?, onBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var own by remember { mutableStateOf(true) }
    var selected by remember { mutableStateOf<Psychiatrist?>(null) }
    var query by remember { mutableStateOf("") }
    // null means still loading. A failed load becomes an empty list, so the empty note appears
    // instead of an endless spinner.
    var list by remember { mutableStateOf<List<Psychiatrist>?>(null) }
    var urgent by remember { mutableStateOf(false) }
    var message by remember { mutableStateOf("") }
    var sending by remember { mutableStateOf(false) }
    LaunchedEffect(profile.id) { list = runCatching { Repo.psychiatrists(profile.id) }.getOrElse { emptyList() } }
    Column(Modifier.fillMaxSize().statusBarsPadding()) {
        // No save action is given to the top bar here; sending happens through the button at the
        // bottom.
        EditTop("Recomendar psiquiatra", onBack)
        if (appt == null) Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
        else EditBody {
            Text("Para ${appt.patientName}. Le sugerirás una valoración con un psiquiatra; la decisión de agendar es suya.", color = MaterialTheme.colorScheme.onSurfaceVariant)
            SingleChoiceSegmentedButtonRow(Modifier.fillMaxWidth()) {
                SegmentedButton(own, { own = true }, SegmentedButtonDefaults.itemShape(0, 2)) { Text("Yo elijo") }
                // Switching to suggestions clears the pick, so a null psychiatrist is sent.
                // Returning to "Yo elijo" requires choosing again.
                SegmentedButton(!own, { own = false; selected = null }, SegmentedButtonDefaults.itemShape(1, 2)) { Text("Que Seltelin sugiera") }
            }
            if (own) {
                OutlinedTextField(query, { query = it }, Modifier.fillMaxWidth(), placeholder = { Text("Buscar por nombre o ciudad") }, leadingIcon = { Icon(Icons.Rounded.Search, null) }, singleLine = true, shape = RoundedCornerShape(16.dp))
                val all = list
                if (all == null) CircularProgressIndicator(Modifier.align(Alignment.CenterHorizontally))
                else {
                    // The trimmed query is matched as a case-insensitive substring of name, area
                    // and specialty joined together; a blank query keeps everyone. For example, "
                    // lima " matches an area of "Lima".
                    val filtered = all.filter { query.isBlank() || "${it.name} ${it.area} ${it.specialty}".contains(query.trim(), ignoreCase = true) }
                    if (filtered.isEmpty()) { EmptyNote("No encontramos psiquiatras. Puedes elegir “Que Seltelin sugiera”.") }
                    // Only the first 30 matches are rendered. A psychiatrist chosen earlier stays
                    // selected even if a later query hides its card.
                    filtered.take(30).forEach { psychiatrist ->
                        val chosen = selected?.id == psychiatrist.id
                        // The selected card is drawn in the primary colour and marked with a check
                        // icon.
                        AppCard(onClick = { selected = psychiatrist }, color = if (chosen) MaterialTheme.colorScheme.primary else null) {
                            Row(verticalAlignment = Alignment.CenterVertically) { Column(Modifier.weight(1f)) { Text(psychiatrist.name, style = MaterialTheme.typography.titleMedium); Text(listOf(psychiatrist.specialty, psychiatrist.area).filter(String::isNotBlank).joinToString(" · "), color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 2, style = MaterialTheme.typography.bodyMedium) }; if (chosen) Icon(Icons.Rounded.CheckCircle, null, tint = MaterialTheme.colorScheme.primary) }
                        }
                    }
                }
            } else EmptyNote("Seltelin le mostrará a tu paciente los psiquiatras mejor valorados con agenda disponible, en su ciudad o en línea.")
            Text("¿Qué tan pronto?", style = MaterialTheme.typography.labelLarge)
            // Two chips act as a single choice, defaulting to not urgent.
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) { FilterChip(!urgent, { urgent = false }, label = { Text("No es urgente") }); FilterChip(urgent, { urgent = true }, label = { Text("Necesito prioridad") }) }
            Field(message, { message = it }, "Mensaje para tu paciente (opcional)", maxLen = 600, minLines = 3)
            Button({
                // Only "Yo elijo" mode demands a selection; suggestion mode goes ahead with
                // selected null.
                if (own && selected == null) { Toast.makeText(context, "Elige un psiquiatra o cambia a “Que Seltelin sugiera”.", Toast.LENGTH_SHORT).show(); return@Button }
                sending = true
                scope.launch {
                    runCatching { Repo.sendReferral(profile, appt, selected, message, urgent) }
                        .onSuccess { Toast.makeText(context, "Sugerencia enviada.", Toast.LENGTH_SHORT).show(); onBack() }
                        .onFailure { Toast.makeText(context, it.message ?: "No se pudo enviar.", Toast.LENGTH_LONG).show() }
                    // Runs after either outcome, re-enabling the button that sending disables.
                    sending = false
                }
            }, enabled = !sending, modifier = Modifier.fillMaxWidth().height(52.dp), shape = RoundedCornerShape(16.dp)) { Icon(Icons.Rounded.Send, null); Text("  Enviar sugerencia") }
            Spacer(Modifier.height(24.dp))
        }
    }
}
