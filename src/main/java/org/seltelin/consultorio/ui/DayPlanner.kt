/*
 * Renders one day of a practitioner's agenda as a single time-sorted timeline. The timeline mixes
 * booked appointments, private sessions recorded outside the app, and the open schedule slots that
 * neither of those covers. DayPlanner works out each slot's state from the profile schedule and
 * the Busy data, and turns taps into Repo writes through its local run helper. That helper sets
 * the shared working flag, calls onChanged after the write so the caller can reload, and reports
 * the result with a toast. Tapping a free slot or the header button sets registering, which opens
 * SessionSheet; the sheet's onBlock and onSave callbacks come back to DayPlanner, which does the
 * writing.
 */
package org.seltelin.consultorio.ui

import android.widget.Toast
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material.icons.rounded.Lock
import androidx.compose.material.icons.rounded.LockOpen
import androidx.compose.material.icons.rounded.RadioButtonUnchecked
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import kotlinx.coroutines.launch
import org.seltelin.consultorio.data.Appt
import org.seltelin.consultorio.data.Busy
import org.seltelin.consultorio.data.ExternalSession
import org.seltelin.consultorio.data.Profile
import org.seltelin.consultorio.data.Repo

/**
 * Accent colour for rows of sessions recorded outside the app: it is used for the row bar and as
 * the tint of the done and unchecked icons.
 */
val Purple = Color(0xFFAF52DE)

@Composable
fun DayPlanner(
    p: Profile,
    date: LocalDate,
    appts: List<Appt>,
    busy: Busy,
    sessions: List<ExternalSession>,
    onOpen: (String) -> Unit,
    onChanged: suspend () -> Unit
) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val zone = ZoneId.systemDefault()
    // Null means no sheet is shown. A slot tap stores the slot start in epoch millis with its
    // "HH:mm" text; a null second value makes SessionSheet ask for the start time itself.
    var registering by remember { mutableStateOf<Pair<Long, String?>?>(null) } // inicio, hora opcional
    var working by remember { mutableStateOf(false) }

    // Uses the same 15-minute floor as slotsOf, so the slot ends computed here line up with the
    // slot starts it returns.
    val len = p.schedule.slotMinutes.coerceAtLeast(15)
    val now = System.currentTimeMillis()
    // DayOfWeek.value runs from 1 for Monday to 7 for Sunday, so % 7 turns Sunday into 0 and
    // leaves Monday to Saturday as 1 to 6. schedule.days and each weekly busy rule's day are
    // compared in that numbering.
    val workDay = date.dayOfWeek.value % 7 in p.schedule.days

    // Cancelled appointments are dropped so their time can show again as a slot; both filters pick
    // the day in the device time zone.
    val dayAppts = appts.filter { it.status != "cancelled" && it.start.atZone(zone).toLocalDate() == date }
    val dayExternal = sessions.filter { Instant.ofEpochMilli(it.start).atZone(zone).toLocalDate() == date }

    // On a non-working day no slots are added, but appointments and external sessions on that date
    // are still listed.
    val rows = buildList<Entry> {
        dayAppts.forEach { add(Entry.Appointment(it)) }
        dayExternal.forEach { add(Entry.External(it)) }
        if (workDay) {
            for (t in slotsOf(p)) {
                // t comes from slotsOf, so it is always zero-padded "HH:mm" that LocalTime.parse
                // accepts.
                val at = date.atTime(LocalTime.parse(t)).atZone(zone).toInstant().toEpochMilli()
                // Intervals are half-open, [at, end). With len 50, the 10:00 slot ends at 10:50.
                // Appointments only carry a start, so the check below treats each one as lasting
                // len minutes too: a 10:30 appointment hides the 10:00 slot, but one at 10:50 does
                // not.
                val end = at + len * 60_000L
                // Horas ya ocupadas por una cita o una sesión externa no se muestran como franja.
                if (dayAppts.any { it.start.toEpochMilli() < end && it.start.toEpochMilli() + len * 60_000L > at }) continue
                // External sessions are tested with their own end, not with len.
                if (dayExternal.any { it.start < end && it.end > at }) continue
                // The first match wins, so the order is the priority. A manual block with exactly
                // this slot's bounds is "off", the only kind a tap can switch back on; any other
                // overlapping manual block is "dayoff"; then come the weekly rules and then the
                // calendar blocks.
                val state = when {
                    busy.manual.any { it.start == at && it.end == end } -> "off"
                    busy.manual.any { it.start < end && it.end > at } -> "dayoff"
                    busy.weekly.any {
                        // Compared in minutes of the day. A weekly rule from 10:00 to 11:00
                        // against slot 09:30 with len 50 gives 600 < 620 and 660 > 570, so that
                        // slot is "weekly".
                        it.day == date.dayOfWeek.value % 7 && toMin(it.start) < toMin(t) + len && toMin(it.end) > toMin(t)
                    } -> "weekly"
                    // blocks is read as a flat list of start, end, start, end. chunked(2) pairs
                    // those values up, and the size check ignores a trailing value that has no
                    // partner.
                    busy.blocks.chunked(2).any { it.size == 2 && it[0] < end && it[1] > at } -> "calendar"
                    else -> "free"
                }
                // A slot that ended before now gets a "past-" prefix, for example "past-free"; the
                // slot row splits it back into a dim flag and a kind.
                add(Entry.Slot(t, at, end, if (end < now) "past-$state" else state))
            }
        }
    }.sortedBy { it.at }

    // working disables the sheet buttons and the session rows' buttons while a write runs, so a
    // second write is not built from the list the first one is replacing. onChanged is inside
    // runCatching, so a failed refresh also shows the save error. working is reset after success
    // and failure alike.
    fun run(block: suspend () -> Unit, ok: String? = null) {
        // Set before the coroutine is launched, so the buttons are already disabled on the next
        // recomposition.
        working = true
        scope.launch {
            runCatching {
                block()
                onChanged()
            }.onSuccess {
                // The success toast appears only when a message is passed; updateSession passes
                // none, so the done and lock toggles succeed silently.
                if (ok != null) Toast.makeText(ctx, ok, Toast.LENGTH_SHORT).show()
            }.onFailure {
                Toast.makeText(ctx, "No se pudo guardar. Revisa tu conexión.", Toast.LENGTH_SHORT).show()
            }
            working = false
        }
    }

    // Sessions are stored as a whole list. Each update writes a copy of sessions in which the
    // entry with s's id is replaced by next, so the result depends on sessions being the current
    // list.
    fun updateSession(s: ExternalSession, next: ExternalSession) {
        run({
            Repo.saveSessions(p.id, sessions.map { if (it.id == s.id) next else it })
            // Solo se toca el bloqueo si cambió el bloqueo o la hora de inicio.
            if (s.blocks != next.blocks || s.start != next.start) {
                // The old range is released first and the new one is taken afterwards. Toggling
                // blocks from true to false runs only the first call, false to true runs only the
                // second, and a done toggle runs neither.
                if (s.blocks) {
                    Repo.setSlotBlocked(p.id, s.start, s.end, false)
                }
                if (next.blocks) {
                    Repo.setSlotBlocked(p.id, next.start, next.end, true)
                }
            }
        })
    }

    Column(
        modifier = Modifier.animateContentSize(),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            SectionTitle(dayText(date.atStartOfDay(zone).toInstant()))
            Spacer(Modifier.weight(1f))
            // Opens the sheet in free-entry mode; because the slot is null, the sheet reads the
            // start time from its own clock field rather than from this value.
            TextButton(onClick = { registering = date.atTime(9, 0).atZone(zone).toInstant().toEpochMilli() to null }) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Rounded.Add, null)
                    Spacer(Modifier.width(4.dp))
                    Text("Sesión")
                }
            }
        }

        // On a working day every slot the schedule produces ends up here either as a slot row or
        // under an appointment or session, so an empty list there means slotsOf returned no times.
        if (rows.isEmpty()) {
            EmptyNote(if (workDay) "Sin horarios este día." else "No atiendes este día. Puedes registrar una sesión fuera de Seltelin con “+ Sesión”.")
        }

        rows.forEach { row ->
            when (row) {
                is Entry.Appointment -> {
                    val a = row.a
                    val time = timeText(a.start)
                    // Only "pending" and "confirmed" get their own colours; any other status uses
                    // the outline colour.
                    val statusColor = when (a.status) {
                        "pending" -> orange
                        "confirmed" -> green
                        else -> MaterialTheme.colorScheme.outline
                    }
                    // Appointment rows are never dimmed, and a tap hands the appointment id to
                    // onOpen.
                    TimelineRow(time, statusColor, dim = false, onClick = { onOpen(a.id) }) {
                        Column(Modifier.weight(1f)) {
                            Text(a.patientName, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                            Text(
                                "Seltelin · " + if (a.online) "En línea" else "Presencial",
                                fontSize = 12.sp,
                                color = MaterialTheme.colorScheme.onSurfaceVariant
                            )
                        }
                        StatusChip(a.status)
                    }
                }
                is Entry.External -> {
                    val s = row.s
                    val time = timeText(Instant.ofEpochMilli(s.start))
                    TimelineRow(time, Purple) {
                        // Flipping done goes through updateSession and rewrites the whole list;
                        // blocks and start stay the same, so no block call is made.
                        IconButton(
                            onClick = {
                                updateSession(s, s.copy(done = !s.done))
                            },
                            modifier = Modifier.size(32.dp),
                            enabled = !working
                        ) {
                            Icon(
                                if (s.done) Icons.Rounded.CheckCircle else Icons.Rounded.RadioButtonUnchecked,
                                if (s.done) "Atendida" else "Marcar como atendida",
                                tint = Purple
                            )
                        }
                        Column(Modifier.weight(1f)) {
                            Text(
                                s.name,
                                fontWeight = FontWeight.SemiBold,
                                textDecoration = if (s.done) TextDecoration.LineThrough else null,
                                maxLines = 1, overflow = TextOverflow.Ellipsis
                            )
                            Text(
                                "Fuera de Seltelin · ${s.minutes} min" + if (s.note.isNotBlank()) " · ${s.note}" else "",
                                fontSize = 12.sp,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                maxLines = 2, overflow = TextOverflow.Ellipsis
                            )
                        }
                        // Flipping blocks makes updateSession release or take the session's own
                        // time range.
                        IconButton(
                            onClick = {
                                updateSession(s, s.copy(blocks = !s.blocks))
                            },
                            modifier = Modifier.size(32.dp),
                            enabled = !working
                        ) {
                            Icon(
                                if (s.blocks) Icons.Rounded.Lock else Icons.Rounded.LockOpen,
                                if (s.blocks) "Hora apagada en Seltelin" else "Hora visible en Seltelin",
                                tint = if (s.blocks) orange else MaterialTheme.colorScheme.onSurfaceVariant
                            )
                        }
                        IconButton(
                            onClick = {
                                run({
                                    // Removes the session by id, and if it was blocking, releases
                                    // its range so that hour can be booked again.
                                    Repo.saveSessions(p.id, sessions.filter { it.id != s.id })
                                    if (s.blocks) Repo.setSlotBlocked(p.id, s.start, s.end, false)
                                }, "Sesión borrada")
                            },
                            modifier = Modifier.size(32.dp),
                            enabled = !working
                        ) { Icon(Icons.Rounded.Delete, "Borrar") }
                    }
                }
                is Entry.Slot -> {
                    // row.state is an optional "past-" prefix followed by one of the kinds built
                    // in the slot loop.
                    val past = row.state.startsWith("past")
                    val kind = row.state.removePrefix("past-")
                    // "free" and any kind not listed here fall to "Libre".
                    val (label, color) = when (kind) {
                        "dayoff" -> "Día libre o bloqueo" to orange
                        "weekly" -> "Ocupada cada semana" to MaterialTheme.colorScheme.tertiary
                        "calendar" -> "Ocupada en tu calendario" to MaterialTheme.colorScheme.outline
                        "off" -> "Apagada para Seltelin" to orange
                        else -> "Libre" to MaterialTheme.colorScheme.primary
                    }
                    // Past slots get a faded bar and a null click handler, so TimelineRow leaves
                    // them unclickable.
                    TimelineRow(row.t, color.copy(alpha = if (past) 0.3f else 1f),
                        dim = past,
                        onClick = if (past) null else {
                            {
                                // A free slot opens the sheet at its start with its time text. An
                                // "off" slot removes its block. The other kinds come from weekly
                                // rules, wider manual blocks or the calendar, which are not edited
                                // here, so a toast points to the settings instead.
                                when (kind) {
                                    "free" -> registering = row.at to row.t
                                    "off" -> run({
                                        // Uses the same at and end that matched "off" in the slot
                                        // loop, so the exact block is released.
                                        Repo.setSlotBlocked(p.id, row.at, row.end, false)
                                    }, "Las ${row.t} vuelven a estar disponibles")
                                    else -> Toast.makeText(ctx, "Cámbialo en Ajustes › Horas ocupadas o Calendario.", Toast.LENGTH_SHORT).show()
                                }
                            }
                        }
                    ) {
                        Text(label, Modifier.weight(1f), color = if (kind == "free") MaterialTheme.colorScheme.onSurface else MaterialTheme.colorScheme.onSurfaceVariant)
                        if (!past && kind == "free") {
                            Text("Tocar para usar", fontSize = 12.sp, color = MaterialTheme.colorScheme.primary)
                        }
                        if (!past && kind == "off") {
                            Text("Encender", fontSize = 12.sp, color = MaterialTheme.colorScheme.primary)
                        }
                    }
                }
            }
        }

        Text(
            "Las sesiones de fuera de Seltelin son privadas: solo tú las ves. Los pacientes solo ven esa hora como no disponible.",
            fontSize = 12.sp,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.padding(top = 4.dp, bottom = 8.dp)
        )
    }
    // Drawn outside the Column as a modal sheet. at and hora are destructured from registering,
    // which was captured when the sheet opened.
    registering?.let { (at, hora) ->
        SessionSheet(
            date = date,
            start = at,
            slot = hora,
            len = len,
            working = working,
            onDismiss = { registering = null },
            onBlock = {
                run({
                    // Blocks [at, at + len), the bounds the slot loop tests for "off", so after
                    // the refresh the slot shows as "off" and can be switched back on. registering
                    // is cleared right after the write is launched, so the sheet closes without
                    // waiting for the write to finish.
                    Repo.setSlotBlocked(p.id, at, at + len * 60_000L, true)
                }, "Listo: esa hora ya no se ofrece")
                registering = null
            },
            onSave = { saved ->
                run({
                    // Appends the new session to the list as passed in, then blocks exactly the
                    // saved session's own start and end if it was asked to.
                    Repo.saveSessions(p.id, sessions + saved)
                    if (saved.blocks) Repo.setSlotBlocked(p.id, saved.start, saved.end, true)
                }, "Sesión guardada")
                registering = null
            }
        )
    }
}

@Composable
private fun TimelineRow(
    time: String,
    color: Color,
    dim: Boolean = false,
    onClick: (() -> Unit)? = null,
    content: @Composable RowScope.() -> Unit
) {
    // The background is a faint tint of the bar colour, fainter when dimmed, and it animates when
    // the colour changes.
    val bg by animateColorAsState(color.copy(alpha = if (dim) 0.05f else 0.11f), label = "fondo")
    // clickable is added only when onClick is given, so rows without a handler get no ripple and
    // take no taps.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(18.dp))
            .background(bg)
            .let { if (onClick == null) it else it.clickable(onClick = onClick) }
            .padding(horizontal = 12.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A 4 dp coloured bar marks the row's kind.
        Box(Modifier.width(4.dp).height(34.dp).clip(RoundedCornerShape(2.dp)).background(color))
        // The fixed 48 dp width keeps every row's content starting at the same x position.
        Text(
            time,
            fontWeight = FontWeight.Bold,
            color = if (dim) MaterialTheme.colorScheme.onSurfaceVariant else MaterialTheme.colorScheme.onSurface,
            modifier = Modifier.width(48.dp)
        )
        content()
    }
}

/**
 * Minutes since midnight: "9:30" gives 570 and "10" gives 600. A part that is not a number counts
 * as 0, so "ab:cd" gives 0.
 */
private fun toMin(t: String): Int {
    val p = t.split(":"); return (p[0].toIntOrNull() ?: 0) * 60 + (p.getOrNull(1)?.toIntOrNull() ?: 0)
}

/** Horas de inicio ("HH:mm") del horario de p, de start a end cada slotMinutes (mínimo 15), sin las de skip. */
fun slotsOf(p: Profile): List<String> {
    // Same 15-minute floor as DayPlanner.
    val len = p.schedule.slotMinutes.coerceAtLeast(15)
    // The last start is end minus len, so every slot finishes by the end time. For example, start
    // "09:00", end "12:00" and slotMinutes 50 give 540..670 step 50, which is "09:00", "09:50" and
    // "10:40". If end minus len is before start, the range is empty and no slots are returned.
    return (toMin(p.schedule.start)..toMin(p.schedule.end) - len step len).map { "%02d:%02d".format(it / 60, it % 60) }.filter { it !in p.schedule.skip }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun SessionSheet(
    date: LocalDate,
    start: Long,
    slot: String?,
    len: Int,
    working: Boolean,
    onDismiss: () -> Unit,
    onBlock: () -> Unit,
    onSave: (ExternalSession) -> Unit
) {
    val ctx = LocalContext.current
    val zone = ZoneId.systemDefault()
    var name by remember { mutableStateOf("") }
    var note by remember { mutableStateOf("") }
    // Defaults to the slot's time or to 09:00; it is only shown and read when slot is null.
    var clock by remember { mutableStateOf(slot ?: "09:00") }
    // Prefilled with the slot length as text.
    var minutes by remember { mutableStateOf(len.toString()) }
    // Checked by default, so a new session takes its hour off the available ones unless the user
    // unticks it.
    var lockSlot by remember { mutableStateOf(true) }

    ModalBottomSheet(onDismissRequest = onDismiss) {
        Column(
            Modifier.padding(horizontal = 20.dp).navigationBarsPadding().padding(bottom = 16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Text(
                if (slot != null) dayText(date.atStartOfDay(zone).toInstant()) + " · $slot" else "Nueva sesión fuera de Seltelin",
                style = MaterialTheme.typography.titleLarge
            )
            // In slot mode the sheet also offers to block the hour without recording a session,
            // through onBlock.
            if (slot != null) {
                OutlinedButton(
                    onClick = onBlock,
                    enabled = !working,
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Text("Ocupada en mi calendario")
                }
                Text("O registra una sesión que ya tienes:", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelLarge)
            }
            // The name is capped at 80 characters and the note below at 200.
            OutlinedTextField(
                name, { name = it.take(80) }, Modifier.fillMaxWidth(),
                label = { Text("Paciente o iniciales") }, singleLine = true,
                shape = RoundedCornerShape(16.dp)
            )
            OutlinedTextField(
                note, { note = it.take(200) }, Modifier.fillMaxWidth(),
                label = { Text("Nota privada, solo para ti") }, singleLine = true,
                shape = RoundedCornerShape(16.dp)
            )
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                if (slot == null) {
                    // Only digits and colons are kept, up to 5 characters; the format is checked
                    // only on save.
                    OutlinedTextField(
                        clock, { clock = it.filter { c -> c.isDigit() || c == ':' }.take(5) },
                        Modifier.weight(1f), keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number), singleLine = true,
                        label = { Text("Inicio") }, shape = RoundedCornerShape(16.dp)
                    )
                }
                // Digits only, up to 3 characters.
                OutlinedTextField(
                    minutes, { minutes = it.filter { c -> c.isDigit() }.take(3) },
                    Modifier.weight(1f), keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number), singleLine = true,
                    label = { Text("Duración") }, shape = RoundedCornerShape(16.dp)
                )
            }
            // Tapping the whole row toggles the box, not just the checkbox itself.
            Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.clickable { lockSlot = !lockSlot }) {
                Checkbox(lockSlot, { lockSlot = it })
                Text("Quitar esta hora de las disponibles en Seltelin")
            }
            // Checks the name first, then the start time. An empty duration falls back to len and
            // any duration is clamped to 15..240, so "5" becomes 15 and "999" becomes 240. The id
            // is nanoTime in base 36, and blocks follows the checkbox.
            Button(
                onClick = {
                    if (name.isBlank()) {
                        Toast.makeText(ctx, "Escribe el nombre o unas iniciales.", Toast.LENGTH_SHORT).show()
                        return@Button
                    }
                    val begin = if (slot != null) start else runCatching {
                        // padStart fixes a one-digit hour: "9:30" becomes "09:30" and parses.
                        // "930" becomes "00930", which fails to parse, so begin is null and the
                        // format toast is shown.
                        date.atTime(LocalTime.parse(clock.padStart(5, '0'))).atZone(zone).toInstant().toEpochMilli()
                    }.getOrNull()
                    if (begin == null) {
                        Toast.makeText(ctx, "Escribe la hora como 09:30.", Toast.LENGTH_SHORT).show()
                        return@Button
                    }
                    onSave(
                        ExternalSession(
                            id = System.nanoTime().toString(36),
                            start = begin,
                            minutes = (minutes.toIntOrNull() ?: len).coerceIn(15, 240),
                            name = name.trim(),
                            note = note.trim(),
                            done = false,
                            blocks = lockSlot
                        )
                    )
                },
                enabled = !working,
                modifier = Modifier.fillMaxWidth().height(50.dp)
            ) { Text("Guardar") }
            if (slot == null) {
                // Cancel appears only in free-entry mode and is not disabled while working.
                FilledTonalButton(onDismiss, Modifier.fillMaxWidth()) { Text("Cancelar") }
            }
        }
    }
}
