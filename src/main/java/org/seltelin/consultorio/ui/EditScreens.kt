/*
 * Holds three editing screens for a professional's profile: the public profile, schedule and
 * prices, and contact and payments. Each copies the profile's fields into remembered state once,
 * lets the user edit them, and from the top bar's save action validates, sets a saving flag and
 * runs a save task object that receives those state holders. The contact screen also reads the
 * private record first and keeps saving off until that read ends. Shared helpers draw labels,
 * switch rows and multi-choice chips, and saveAndReport shows the save outcome and navigates back
 * only on success.
 */
@file:OptIn(ExperimentalLayoutApi::class)

package org.seltelin.consultorio.ui

import android.content.Context
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import java.time.LocalTime
import kotlinx.coroutines.launch
import org.seltelin.consultorio.data.CONDITIONS
import org.seltelin.consultorio.data.PAYMENTS
import org.seltelin.consultorio.data.Profile
import org.seltelin.consultorio.data.Repo
import org.seltelin.consultorio.data.Service
import org.seltelin.consultorio.data.cleanCallLink
import org.seltelin.consultorio.data.platformOf

// Días de la semana como en Schedule.days y WeeklyBlock.day: 0 = domingo.
internal val WEEK = listOf(1 to "Lunes", 2 to "Martes", 3 to "Miércoles", 4 to "Jueves", 5 to "Viernes", 6 to "Sábado", 0 to "Domingo")

/** Guarda el perfil; si sale bien lo entrega a [onSaved] y vuelve, si no muestra el motivo y se queda. */
suspend fun saveAndReport(context: Context, profile: Profile, onSaved: (Profile) -> Unit, onBack: () -> Unit) {
    // On success the caller gets the profile first, then a toast, then navigation back. On failure
    // the exception message, or a fallback text, shows in a long toast and the screen stays open.
    runCatching { Repo.saveProfile(profile) }
        .onSuccess { onSaved(profile); Toast.makeText(context, "Cambios guardados", Toast.LENGTH_SHORT).show(); onBack() }
        .onFailure { Toast.makeText(context, it.message ?: "No se pudieron guardar los cambios.", Toast.LENGTH_LONG).show() }
}

@Composable
private fun Label(text: String) = Text(text, style = MaterialTheme.typography.labelLarge)

@Composable
private fun SwitchRow(text: String, on: Boolean, onChange: (Boolean) -> Unit) {
    // The text takes all width left over, pushing the switch to the end of the row.
    Row(verticalAlignment = Alignment.CenterVertically) { Text(text, Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge); Switch(on, onChange) }
}

// Chips de opción múltiple sobre una lista de estado: tocar agrega o quita (hasta [max]).
@Composable
private fun <T> Chips(options: List<Pair<T, String>>, chosen: MutableList<T>, max: Int = Int.MAX_VALUE) {
    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        // A tap removes the value if it is chosen. Otherwise it adds the value only while fewer
        // than max are chosen. With max 8 and eight chosen, tapping a new topic does nothing,
        // while tapping a chosen one frees a place.
        options.forEach { (v, l) -> FilterChip(v in chosen, { if (!chosen.remove(v) && chosen.size < max) chosen.add(v) }, label = { Text(l) }) }
    }
}

@Composable
fun EditProfileScreen(profile: Profile, onBack: () -> Unit, onSaved: (Profile) -> Unit) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // Each field is remembered without keys, so it keeps the value of the first composition even
    // if a later profile is passed in.
    val name = remember { mutableStateOf(profile.name) }
    val specialty = remember { mutableStateOf(profile.specialty) }
    val bio = remember { mutableStateOf(profile.bio) }
    val area = remember { mutableStateOf(profile.area) }
    val address = remember { mutableStateOf(profile.address) }
    val modality = remember { profile.modality.toMutableStateList() }
    val topics = remember { profile.topics.toMutableStateList() }
    val saving = remember { mutableStateOf(false) }
    val url = remember { mutableStateOf(profile.photoUrl) }
    val uploading = remember { mutableStateOf(false) }
    // A cancelled pick returns a null uri and is ignored. Otherwise the uploading flag is set
    // before the upload coroutine starts, which disables the photo button.
    val pick = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) { uploading.value = true; scope.launch { uploadPhoto(ctx, uri, profile, onSaved, url, uploading) } }
    }
    Column(Modifier.fillMaxSize().statusBarsPadding()) {
        // The busy flag passed to the top bar is true while either a save or a photo upload is
        // running.
        EditTop("Perfil público", onBack, saving.value || uploading.value) {
            saving.value = true
            // The save task gets the live state holders, so it reads the values current at the
            // moment of saving.
            scope.launch { EditProfileSaveTask(ctx, modality, topics, profile, onSaved, onBack, name, specialty, bio, area, address, saving).run() }
        }
        EditBody {
            Column(Modifier.align(Alignment.CenterHorizontally), horizontalAlignment = Alignment.CenterHorizontally) {
                ProfilePhoto(url.value, name.value, 96)
                TextButton({ pick.launch("image/*") }, enabled = !uploading.value) { Text(if (uploading.value) "Subiendo…" else "Cambiar foto") }
            }
            Field(name.value, { name.value = it }, "Nombre", maxLen = 140)
            Field(specialty.value, { specialty.value = it }, "Especialidad", maxLen = 220, placeholder = "Ej. Psicología clínica")
            Field(area.value, { area.value = it }, "Ciudad o zona", maxLen = 180)
            Field(address.value, { address.value = it }, "Dirección del consultorio (opcional)", maxLen = 240)
            Label("Modalidad")
            // Stored values stay lowercase while labels are capitalized: en línea is shown as En
            // línea.
            Chips(listOf("en línea", "presencial", "híbrida").map { it to it.replaceFirstChar(Char::uppercase) }, modality)
            Field(bio.value, { bio.value = it }, "Presentación", maxLen = 1200, minLines = 4)
            Label("Temas que atiendes (hasta 8)")
            // At most eight topics can be chosen; any further tap is ignored until one is removed.
            Chips(CONDITIONS.map { it to it }, topics, 8)
            Spacer(Modifier.height(24.dp))
        }
    }
}

@Composable
fun EditScheduleScreen(profile: Profile, onBack: () -> Unit, onSaved: (Profile) -> Unit) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val s = profile.schedule
    val days = remember { s.days.toMutableStateList() }
    val services = remember { profile.services.toMutableStateList() }
    val accepts = remember { mutableStateOf(profile.acceptsBookings) }
    val start = remember { mutableStateOf(s.start) }
    val end = remember { mutableStateOf(s.end) }
    val slot = remember { mutableStateOf(s.slotMinutes) }
    // Integer division truncates, so 90 minutes shows as 1 hour. A value outside the offered chips
    // leaves none selected.
    val notice = remember { mutableStateOf(s.minNotice / 60) } // horas
    val saving = remember { mutableStateOf(false) }
    Column(Modifier.fillMaxSize().statusBarsPadding()) {
        EditTop("Horarios y precios", onBack, saving.value) {
            // LocalTime.parse needs two-digit hours, so 9:00 fails. A parse failure counts as
            // false, and so does an end not after the start, for example 14:00 to 09:00; the save
            // is then not started.
            if (runCatching { LocalTime.parse(start.value) < LocalTime.parse(end.value) }.getOrDefault(false).not()) {
                Toast.makeText(ctx, "Revisa el horario: HH:MM y el fin después del inicio.", Toast.LENGTH_SHORT).show(); return@EditTop
            }
            saving.value = true
            scope.launch { EditScheduleSaveTask(ctx, days, profile, services, onSaved, onBack, accepts, start, end, slot, notice, saving).run() }
        }
        EditBody {
            SwitchRow("Recibir citas", accepts.value) { accepts.value = it }
            Label("Días de consulta")
            // Chip labels are the first three letters, such as Mié, while the stored values are
            // the day numbers from WEEK.
            Chips(WEEK.map { it.first to it.second.take(3) }, days)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Box(Modifier.weight(1f)) { Field(start.value, { start.value = it }, "Inicio (HH:MM)", maxLen = 5) }
                Box(Modifier.weight(1f)) { Field(end.value, { end.value = it }, "Fin (HH:MM)", maxLen = 5) }
            }
            Label("Duración de cada sesión")
            // Picking a chip replaces the single slot value. A stored duration outside this list
            // shows no chip selected.
            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) { listOf(30, 45, 50, 60, 90).forEach { m -> FilterChip(slot.value == m, { slot.value = m }, label = { Text("$m min") }) } }
            Label("Anticipación mínima para reservar")
            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) { listOf(1, 2, 6, 12, 24, 48).forEach { h -> FilterChip(notice.value == h, { notice.value = h }, label = { Text("$h h") }) } }
            SectionTitle("Servicios y precios")
            services.forEachIndexed { i, sv ->
                AppCard {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Each edit replaces the service at its index with a modified copy, so the
                        // state list notices the change.
                        Box(Modifier.weight(1f)) { Field(sv.name, { services[i] = sv.copy(name = it) }, "Servicio", maxLen = 80, placeholder = "Ej. Terapia individual") }
                        IconButton({ services.removeAt(i) }) { Icon(Icons.Rounded.Close, "Quitar servicio") }
                    }
                    // Non-digits are dropped, so 1,200 becomes 1200, and an empty field becomes a
                    // null price.
                    Field(sv.price?.toString().orEmpty(), { services[i] = sv.copy(price = it.filter(Char::isDigit).toLongOrNull()) }, "Precio", maxLen = 7)
                    SwitchRow("En línea", sv.online) { services[i] = sv.copy(online = it) }
                }
            }
            // Up to ten services. A new one starts with a blank name, no price and online off.
            if (services.size < 10) OutlinedButton({ services.add(Service("", null, false)) }, Modifier.fillMaxWidth()) { Icon(Icons.Rounded.Add, null); Text("  Agregar servicio") }
            Spacer(Modifier.height(24.dp))
        }
    }
}

@Composable
fun EditContactScreen(profile: Profile, onBack: () -> Unit, onSaved: (Profile) -> Unit) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // These three fields belong to the private record and start blank until the launched effect
    // fills them.
    val whatsapp = remember { mutableStateOf("") }
    val link = remember { mutableStateOf("") }
    val platform = remember { mutableStateOf("") }
    val phone = remember { mutableStateOf(profile.phone) }
    val phoneBooking = remember { mutableStateOf(profile.acceptsPhoneBooking) }
    val payments = remember { profile.paymentMethods.toMutableStateList() }
    val notes = remember { mutableStateOf(profile.paymentNotes) }
    val saving = remember { mutableStateOf(false) }
    val loaded = remember { mutableStateOf(false) }
    // Save stays disabled until the private record is read, so it can't overwrite it with blanks.
    LaunchedEffect(profile.id) {
        // On failure the fields stay blank. Either way loaded is set afterwards, so the top bar's
        // busy flag clears after the read attempt.
        runCatching { Repo.loadPrivate(profile.id) }.onSuccess { whatsapp.value = it.whatsapp; link.value = it.callLink; platform.value = it.callPlatform }
            .onFailure { Toast.makeText(ctx, "No se pudieron cargar tus datos de contacto.", Toast.LENGTH_LONG).show() }
        loaded.value = true
    }
    Column(Modifier.fillMaxSize().statusBarsPadding()) {
        EditTop("Pagos y contacto", onBack, saving.value || !loaded.value) {
            // A blank link is saved as an empty string. Otherwise cleanCallLink must return a
            // value, and a null result stops the save with a toast.
            val clean = if (link.value.isBlank()) "" else cleanCallLink(link.value)
            if (clean == null) { Toast.makeText(ctx, "Revisa el enlace de videollamada.", Toast.LENGTH_SHORT).show(); return@EditTop }
            saving.value = true
            scope.launch { EditContactSaveTask(profile, clean, ctx, payments, onSaved, onBack, whatsapp, platform, phone, phoneBooking, notes, saving).run() }
        }
        EditBody {
            Field(whatsapp.value, { whatsapp.value = it }, "WhatsApp", maxLen = 30, placeholder = "Ej. 55 1234 5678")
            // Every edit of the link resets the platform to platformOf of the new text, overriding
            // any chip picked before.
            Field(link.value, { link.value = it; platform.value = platformOf(it) }, "Enlace de videollamada", maxLen = 300, placeholder = "https://…")
            if (link.value.isNotBlank()) {
                Label("Plataforma")
                // Platform chips appear only while a link is entered, and a tap picks exactly one.
                FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) { listOf("Google Meet", "Zoom", "WhatsApp", "Discord", "Microsoft Teams", "Otra").forEach { p -> FilterChip(platform.value == p, { platform.value = p }, label = { Text(p) }) } }
            }
            Field(phone.value, { phone.value = it }, "Teléfono", maxLen = 30)
            SwitchRow("Agendar también por teléfono", phoneBooking.value) { phoneBooking.value = it }
            Label("Formas de pago")
            // At most five payment methods can be chosen.
            Chips(PAYMENTS, payments, 5)
            Field(notes.value, { notes.value = it }, "Notas de pago (opcional)", maxLen = 200, minLines = 2)
            Spacer(Modifier.height(24.dp))
        }
    }
}
