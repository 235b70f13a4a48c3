/*
 * Lets a professional manage their availability in three cards. One takes an external iCal address
 * whose busy hours stop being offered. One shows a personal feed link for subscribing to their own
 * appointments. One blocks whole days or hour ranges by hand. A launched effect loads the private
 * record, the busy data and the feed token in that order, and a spinner shows until that attempt
 * ends. Each action runs in the composable's coroutine scope and passes the remembered state
 * holders to helper functions that write back into them, so the cards redraw from that shared
 * state.
 */
@file:OptIn(ExperimentalLayoutApi::class)

package org.seltelin.consultorio.ui

import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.DateRangePicker
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDateRangePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZoneOffset
import kotlinx.coroutines.launch
import org.seltelin.consultorio.data.Busy
import org.seltelin.consultorio.data.ManualBlock
import org.seltelin.consultorio.data.PrivateData
import org.seltelin.consultorio.data.Profile
import org.seltelin.consultorio.data.Repo

/** Dirección del feed iCal que el servidor arma desde calendarFeeds/{token}. */
private fun feedUrl(token: String) = "$WEB/api/calendario/$token.ics"

// "Lunes 3 de mar. – Viernes 7 de mar." for whole days, with the hours otherwise.
private fun blockText(b: ManualBlock, zone: ZoneId): String {
    // Both ends are read in the given zone, so whether a block counts as whole days depends on the
    // device zone, the same zone the form uses to build blocks.
    val s = Instant.ofEpochMilli(b.start).atZone(zone); val e = Instant.ofEpochMilli(b.end).atZone(zone)
    // A block that starts and ends at midnight is shown as a day range whose end is exclusive, so
    // one day is subtracted: a block from 3 March 00:00 to 8 March 00:00 reads as 3 March to 7
    // March.
    return if (s.toLocalTime() == LocalTime.MIDNIGHT && e.toLocalTime() == LocalTime.MIDNIGHT) "${dayText(s.toInstant())} – ${dayText(e.minusDays(1).toInstant())}"
    else "${dayText(s.toInstant())} ${timeText(s.toInstant())} – ${dayText(e.toInstant())} ${timeText(e.toInstant())}"
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CalendarSettingsScreen(profile: Profile, onBack: () -> Unit) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val clipboard = LocalClipboardManager.current
    // The device zone is used both to turn picked days into epoch millis and to show blocks, so
    // saved blocks and their labels agree on one device.
    val zone = ZoneId.systemDefault()
    // Placeholder record with every field blank, replaced by loadPrivate once the effect runs.
    val priv = remember { mutableStateOf(PrivateData("", "", "", "", "")) }
    val busy = remember { mutableStateOf(Busy()) }
    val ics = remember { mutableStateOf("") }
    val working = remember { mutableStateOf(false) }
    val token = remember { mutableStateOf("") }
    val from = remember { mutableStateOf<LocalDate?>(null) }
    val to = remember { mutableStateOf<LocalDate?>(null) }
    val label = remember { mutableStateOf("") }
    var allDay by remember { mutableStateOf(true) }
    var hFrom by remember { mutableStateOf("09:00") }
    var hTo by remember { mutableStateOf("14:00") }
    var picking by remember { mutableStateOf(false) }
    var loaded by remember { mutableStateOf(false) }
    // ensureFeedToken creates the feed link the first time the screen opens.
    LaunchedEffect(profile.id) {
        // The three loads run in sequence inside one runCatching, so a failure skips the rest. For
        // example, if loadBusy throws, the token stays blank and the feed card shows only the
        // new-link button.
        runCatching {
            priv.value = Repo.loadPrivate(profile.id); ics.value = priv.value.icsUrl
            busy.value = Repo.loadBusy(profile.id)
            token.value = Repo.ensureFeedToken(profile.id)
        }.onFailure { Toast.makeText(ctx, "No se pudo cargar todo. Revisa tu conexión.", Toast.LENGTH_SHORT).show() }
        // Set after success or failure alike, so the screen never stays on the spinner.
        loaded = true
    }
    Column(Modifier.fillMaxSize().statusBarsPadding()) {
        EditTop("Calendario y días libres", onBack, working.value)
        if (!loaded) Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
        else EditBody {
            val muted = MaterialTheme.colorScheme.onSurfaceVariant
            SectionTitle("Tu calendario")
            AppCard {
                Text("Pega la dirección privada (iCal) de tu calendario de Google, Apple u Outlook: sus horas ocupadas dejan de ofrecerse.", color = muted)
                // The input is trimmed on every change, so leading or trailing spaces never reach
                // the state.
                OutlinedTextField(ics.value, { ics.value = it.trim() }, Modifier.fillMaxWidth(), placeholder = CalendarSettingsSingletons.icsPlaceholder, singleLine = true, shape = RoundedCornerShape(16.dp))
                // The count shown is half of blocks.size, so six entries read as 3 bloques.
                if (priv.value.icsUrl.isNotBlank()) Text("Conectado · ${busy.value.blocks.size / 2} bloques ocupados", color = muted)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The working flag is set before the coroutine starts, so the button becomes
                    // disabled on the next recomposition. The label reads Conectar until the saved
                    // record has an iCal address.
                    Button({ working.value = true; scope.launch { connectIcsCalendar(ctx, profile, ics, priv, busy, working) } }, enabled = !working.value && ics.value.isNotBlank()) { Text(if (priv.value.icsUrl.isBlank()) "Conectar" else "Actualizar") }
                    // Shown only when a saved address exists, and disabled while a connect or
                    // update is in progress.
                    if (priv.value.icsUrl.isNotBlank()) OutlinedButton({ scope.launch { disconnectIcsCalendar(ctx, profile, ics, priv, busy) } }, enabled = !working.value, content = CalendarSettingsSingletons.disconnectLabel)
                }
            }
            SectionTitle("Tus citas en tu calendario")
            AppCard {
                Text("Suscríbete a este enlace para ver tus citas en tu calendario.", color = muted)
                // Built on every recomposition, but shown and shared only once a token exists.
                val feed = feedUrl(token.value)
                if (token.value.isNotBlank()) {
                    Text(feed, style = MaterialTheme.typography.bodySmall)
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        OutlinedButton({ clipboard.setText(AnnotatedString(feed)); Toast.makeText(ctx, "Enlace copiado", Toast.LENGTH_SHORT).show() }, content = CalendarSettingsSingletons.copyLinkLabel)
                        OutlinedButton({ openUrl(ctx, "https://calendar.google.com/calendar/r?cid=" + Uri.encode(feed.replaceFirst("https://", "webcal://"))) }, content = CalendarSettingsSingletons.googleCalendarLabel)
                        // Outlook gets the https feed plus the profile name as the calendar name,
                        // both encoded as query values.
                        OutlinedButton({ openUrl(ctx, "https://outlook.live.com/calendar/0/addfromweb?url=" + Uri.encode(feed) + "&name=" + Uri.encode(profile.name)) }, content = CalendarSettingsSingletons.outlookLabel)
                    }
                }
                // createFeedLink receives the token holder, so a new token redraws the link and
                // every button that uses it.
                TextButton({ scope.launch { createFeedLink(ctx, profile, token) } }, content = CalendarSettingsSingletons.newLinkLabel)
            }
            SectionTitle("Días libres y vacaciones")
            AppCard {
                OutlinedButton({ picking = true }, Modifier.fillMaxWidth()) {
                    // to is non-null whenever from is, because the dialog's confirm button sets to
                    // to the end day or, if that is missing, to from.
                    Text(from.value?.let { f -> "${dayText(f.atStartOfDay(zone).toInstant())} – ${dayText(to.value!!.atStartOfDay(zone).toInstant())}" } ?: "Elegir fechas")
                }
                SingleChoiceSegmentedButtonRow(Modifier.fillMaxWidth()) {
                    SegmentedButton(allDay, { allDay = true }, SegmentedButtonDefaults.itemShape(0, 2), label = CalendarSettingsSingletons.allDayLabel)
                    SegmentedButton(!allDay, { allDay = false }, SegmentedButtonDefaults.itemShape(1, 2), label = CalendarSettingsSingletons.someHoursLabel)
                }
                if (!allDay) Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Box(Modifier.weight(1f)) { Field(hFrom, { hFrom = it }, "Desde (HH:MM)", maxLen = 5) }
                    Box(Modifier.weight(1f)) { Field(hTo, { hTo = it }, "Hasta (HH:MM)", maxLen = 5) }
                }
                OutlinedTextField(label.value, { label.value = it.take(60) }, Modifier.fillMaxWidth(), label = CalendarSettingsSingletons.reasonLabel, singleLine = true, shape = RoundedCornerShape(16.dp))
                Button({
                    // Safe to force here: the button is enabled only when from is set, and to is
                    // always set together with it.
                    val f = from.value!!; val t = to.value!!
                    // Whole days give one block; some hours give one block per day of the range.
                    val hours = if (allDay) LocalTime.MIDNIGHT to LocalTime.MIDNIGHT
                        else runCatching { LocalTime.parse(hFrom) to LocalTime.parse(hTo) }.getOrNull()?.takeIf { it.first < it.second }
                    if (hours == null) { Toast.makeText(ctx, "Revisa las horas (HH:MM).", Toast.LENGTH_SHORT).show(); return@Button }
                    // Turns a local day and time into epoch millis in the device zone.
                    fun ms(d: LocalDate, h: LocalTime) = d.atTime(h).atZone(zone).toInstant().toEpochMilli()
                    // Whole days become one block whose end is midnight after the last day: 3 to 7
                    // March gives 3 March 00:00 to 8 March 00:00. Hour ranges become one block per
                    // day, so 3 to 5 March from 09:00 to 14:00 gives three blocks.
                    val added = if (allDay) listOf(ManualBlock(ms(f, hours.first), ms(t.plusDays(1), hours.second), label.value.trim()))
                        else generateSequence(f) { it.plusDays(1) }.takeWhile { it <= t }.map { ManualBlock(ms(it, hours.first), ms(it, hours.second), label.value.trim()) }.toList()
                    // The full new list of existing manual blocks plus the added ones is passed
                    // on, with the form holders so the helper can clear them.
                    scope.launch { saveManualBlock(profile, busy.value.manual + added, ctx, busy, from, to, label) }
                }, enabled = from.value != null, content = CalendarSettingsSingletons.blockLabel)
            }
            // Only manual blocks are listed and sorted here; blocks coming from the external
            // calendar are not shown.
            val blocks = busy.value.manual.sortedWith(ManualBlockStartComparator())
            if (blocks.isEmpty()) EmptyNote("No tienes días bloqueados.")
            blocks.forEach { b ->
                AppCard {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Column(Modifier.weight(1f)) { Text(b.label.ifBlank { "Bloqueo" }, style = MaterialTheme.typography.titleMedium); Text(blockText(b, zone), color = muted) }
                        // The block object itself is passed, so removeManualBlock gets the same
                        // value read from busy.
                        IconButton({ scope.launch { removeManualBlock(ctx, profile, b, busy) } }, content = CalendarSettingsSingletons.removeBlockIcon)
                    }
                }
            }
        }
    }
    if (picking) {
        // The state is remembered inside the picking branch, so each opening of the dialog starts
        // with no selection.
        val state = rememberDateRangePickerState()
        // The picker gives UTC midnights; a single day picked counts as from and to.
        fun day(ms: Long?) = ms?.let { Instant.ofEpochMilli(it).atZone(ZoneOffset.UTC).toLocalDate() }
        DatePickerDialog({ picking = false }, confirmButton = {
            TextButton({ from.value = day(state.selectedStartDateMillis); to.value = day(state.selectedEndDateMillis) ?: from.value; picking = false }) { Text("Listo") }
        }, dismissButton = { TextButton({ picking = false }) { Text("Cancelar") } }) {
            // The weight lets the picker take the dialog's remaining height instead of pushing the
            // buttons out.
            DateRangePicker(state, Modifier.weight(1f))
        }
    }
}
