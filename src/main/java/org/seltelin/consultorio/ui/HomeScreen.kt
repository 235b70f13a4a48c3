/*
 * Builds the home screen as one lazy list from the loaded appointments. The list starts with a
 * greeting hero showing today's count and a scrollable row of shortcut buttons. Below them come
 * sections for pending requests, today's confirmed visits, confirmed visits on later days, and
 * confirmed visits whose time has passed. A null appointment list means the data is still loading.
 * Item rows come from the per-section content classes, which receive the filtered lists along with
 * the screen's coroutine scope, context and shared busy state.
 */
package org.seltelin.consultorio.ui

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.seltelin.consultorio.data.Appt
import org.seltelin.consultorio.data.Profile
import org.seltelin.consultorio.data.Repo

/** Cambia el estado de la cita (Repo.setStatus avisa al paciente); [busy] guarda el id en curso y un error se muestra. */
fun CoroutineScope.act(busy: MutableState<String?>, ctx: Context, appt: Appt, status: String) {
    // The launch runs on the receiver scope, so act returns at once and the status change happens
    // asynchronously.
    launch {
        // busy holds a single id, so a second act started before the first finishes replaces it,
        // and the first one's end clears it.
        busy.value = appt.id
        // On success nothing is shown; on failure the toast shows the exception message, or a
        // fixed connection hint when the message is null.
        runCatching { Repo.setStatus(appt, status) }
            .onFailure { Toast.makeText(ctx, it.message ?: "No se pudo guardar. Revisa tu conexión.", Toast.LENGTH_LONG).show() }
        // This runs after both success and failure, because runCatching keeps the failure from
        // escaping the coroutine.
        busy.value = null
    }
}

// Terminó: inicio + duración (60 min si no hay) ya pasó.
private fun Appt.ended() = start.plusSeconds((duration.takeIf { it > 0 } ?: 60) * 60L).isBefore(Instant.now())

/**
 * The section lists are recomputed on every recomposition from appts and the current clock. An
 * appointment drops out of Today and into Por cerrar on the first recomposition after it ends.
 */
@Composable
fun HomeScreen(profile: Profile, appts: List<Appt>?, unread: Int, onOpenAppt: (String) -> Unit,
               onAgenda: () -> Unit, onChats: () -> Unit, onProfile: (Screen) -> Unit) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val busy = remember { mutableStateOf<String?>(null) }
    // A null appts is treated as empty so the filters can run; the null case is still checked
    // below to show loading.
    val list = appts.orEmpty()
    // Both today and day use the system default zone, so the date comparisons match.
    val today = LocalDate.now()
    val day = { a: Appt -> a.start.atZone(ZoneId.systemDefault()).toLocalDate() }
    // Only pending appointments for which isUpcoming is true are listed; other pending ones do not
    // appear on this screen.
    val pending = list.filter { it.status == "pending" && it.isUpcoming() }
    val confirmed = list.filter { it.status == "confirmed" }
    // reversed flips the incoming order of the ended appointments.
    val toClose = confirmed.filter { it.ended() }.reversed()
    // Example: a confirmed visit at 10:00 with duration 0 counts as 60 minutes. At 10:30 it is
    // listed here; after 11:00 it moves to toClose.
    val todays = confirmed.filter { day(it) == today && !it.ended() }
    // A later calendar day always starts after now, so these never overlap toClose. That keeps
    // each id once across the list, as LazyColumn keys require.
    val upcoming = confirmed.filter { day(it) > today }
    LazyColumn(Modifier.fillMaxSize().statusBarsPadding(), contentPadding = PaddingValues(16.dp)) {
        item {
            // The summary stays empty while loading; otherwise it is singular or plural by count,
            // e.g. 3 gives "3 citas hoy".
            WeatherHero(greeting(), profile.name, if (appts == null) "" else when (todays.size) {
                0 -> "Sin citas hoy"; 1 -> "1 cita hoy"; else -> "${todays.size} citas hoy" })
        }
        item {
            Row(Modifier.horizontalScroll(rememberScrollState()).padding(top = 12.dp), Arrangement.spacedBy(8.dp)) {
                // With unread = 4 the label reads "Chats · 4"; the last three buttons all go
                // through onProfile with a different Screen.
                listOf("Agenda" to onAgenda, (if (unread > 0) "Chats · $unread" else "Chats") to onChats,
                    "Perfil" to { onProfile(Screen.EditProfile) }, "Horario" to { onProfile(Screen.EditSchedule) },
                    "Contacto" to { onProfile(Screen.EditContact) }).forEach { (t, go) -> FilledTonalButton(go) { Text(t) } }
            }
        }
        // Returning from the builder stops adding items, so while loading only the hero, the
        // buttons and the spinner are shown.
        if (appts == null) { item(content = HomeScreenSingletons.loadingItem); return@LazyColumn }
        if (pending.isNotEmpty()) {
            item(content = HomeScreenSingletons.pendingTitle)
            // Keys are appointment ids. NoContentType gives every row a null content type.
            items(pending.size, { pending[it].id }, PendingItemContentType(NoContentType, pending)) {
                PendingItemContent(pending, onOpenAppt, scope, ctx, busy)(this, it)
            }
        }
        item(content = HomeScreenSingletons.todayTitle)
        // The Today heading always shows, with an illustration in place of rows when there are
        // none.
        if (todays.isEmpty()) item(content = HomeScreenSingletons.noneTodayArt)
        items(todays.size, { todays[it].id }, HomeScreenContentType) { i ->
            HomeScreenApptItem(todays, onOpenAppt)(this, i)
            // Unirse abre la liga de la llamada (si la hay); Chat lleva a la lista de chats.
            Row(Modifier.padding(bottom = 8.dp), Arrangement.spacedBy(8.dp)) {
                // The join button is left out when the appointment has a blank call link.
                if (todays[i].callLink.isNotBlank()) FilledTonalButton({ openUrl(ctx, todays[i].callLink) }, content = HomeScreenSingletons.joinLabel)
                OutlinedButton(onChats, content = HomeScreenSingletons.chatLabel)
            }
        }
        // Unlike Today, this section and Por cerrar are left out entirely when empty.
        if (upcoming.isNotEmpty()) {
            item(content = HomeScreenSingletons.upcomingTitle)
            items(upcoming.size, { upcoming[it].id }, UpcomingItemContentType(NoContentType, upcoming)) {
                ApptItemContent(upcoming, onOpenAppt)(this, it)
            }
        }
        if (toClose.isNotEmpty()) {
            item(content = HomeScreenSingletons.toCloseTitle)
            items(toClose.size, { toClose[it].id }, ToCloseItemContentType(NoContentType, toClose)) {
                ToCloseItemContent(toClose, onOpenAppt, scope, ctx, busy)(this, it)
            }
        }
    }
}
