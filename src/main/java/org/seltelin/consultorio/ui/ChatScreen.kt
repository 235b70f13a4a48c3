/*
 * Shows the conversation for one appointment, or for a group of appointments passed as pair. The
 * messages of up to 15 appointment ids are merged and sorted by time. The header draws from appt
 * alone, and a spinner replaces the body until appt is non-null. Each message-count change marks
 * every shown id with ChatSeen and scrolls to the bottom. MessageInput sends only to the first
 * confirmed or completed appointment, so messages from every shown appointment are read but only
 * one receives new ones.
 */
package org.seltelin.consultorio.ui

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.time.Instant
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import org.seltelin.consultorio.data.Appt
import org.seltelin.consultorio.data.Msg
import org.seltelin.consultorio.data.Repo

@Composable
fun ChatScreen(appt: Appt?, onBack: () -> Unit, pair: List<Appt> = emptyList()) {
    Column(Modifier.fillMaxSize().statusBarsPadding().imePadding()) {
        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(4.dp)) {
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, null) }
            Column {
                Text(appt?.patientName ?: "Chat", style = MaterialTheme.typography.titleMedium)
                if (appt != null) Text("${dayText(appt.start)} · ${timeText(appt.start)}", fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
        // The early return ends the whole composable after the header, so nothing below ever runs
        // with a null appt.
        if (appt == null) { Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }; return }
        // With 20 appointments in pair, only the last 15 (indices 5 to 19) are read. When pair is
        // non-empty, appt's own id is included only if appt is in pair.
        val ids = (pair.ifEmpty { listOf(appt) }).map { it.id }.takeLast(15)
        // Keying remember on ids keeps the combined flow from being rebuilt on every
        // recomposition. Messages without a time sort as Instant.MAX, so they go last. The initial
        // null tells "not loaded yet" apart from an empty chat.
        val msgs by remember(ids) { combine(ids.map { Repo.messages(it) }) { lists -> lists.flatMap { it } .sortedBy { it.at ?: Instant.MAX } } }.collectAsState(initial = null)
        val ctx = LocalContext.current
        // The key starts as null, so this runs once on entry and again whenever the merged count
        // changes.
        LaunchedEffect(msgs?.size) { ids.forEach { ChatSeen.mark(ctx, it) } }
        // Fotos del chat: del paciente y la mía
        var patUrl by remember(appt.patientUid) { mutableStateOf("") }
        var myUrl by remember(appt.profileId) { mutableStateOf("") }
        // Both photos start blank and are filled in after the two fetches. They are fetched again
        // only when appt.id changes.
        LaunchedEffect(appt.id) { patUrl = Repo.patientPhoto(appt.patientUid); myUrl = Repo.proPhoto(appt.profileId) }
        val list = msgs ?: emptyList()
        // Solo se escribe cuando la cita está confirmada o completada. Si hay
        // varias citas juntas, se chatea por la primera que lo esté.
        val activeAppt = pair.firstOrNull { it.status == "confirmed" || it.status == "completed" }
            ?: appt.takeIf { it.status == "confirmed" || it.status == "completed" }
        // currentUser can be null, and then no message is drawn as mine unless its senderUid is
        // also null.
        val me = Repo.auth.currentUser?.uid
        val listState = rememberLazyListState()
        // Index it.size is the last message because of the leading spacer. An empty list skips the
        // scroll.
        LaunchedEffect(msgs?.size) { msgs?.let { if (it.isNotEmpty()) listState.animateScrollToItem(it.size) } }
        LazyColumn(modifier = Modifier.weight(1f).fillMaxWidth(), state = listState, contentPadding = PaddingValues(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // This spacer is item 0, so the newest message is item list.size.
            item { Spacer(Modifier.height(4.dp)) }
            // Message ids serve as item keys, so rows keep their state when earlier messages are
            // inserted.
            items(list.size, key = { list[it].id }) { i ->
                val m = list[i]
                val mine = m.senderUid == me
                // La foto se muestra solo en el último mensaje seguido del mismo remitente
                val sameNext = list.getOrNull(i + 1)?.senderUid == m.senderUid
                // Own messages are pushed to the right edge and the other side's to the left, with
                // bubbles bottom-aligned to the photo.
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp, if (mine) Alignment.End else Alignment.Start), verticalAlignment = Alignment.Bottom) {
                    if (!mine) {
                        // For three patient messages in a row, only the third shows the photo. The
                        // 28 dp spacer keeps the first two bubbles in the same column.
                        if (!sameNext) ProfilePhoto(patUrl, appt.patientName, 28) else Spacer(Modifier.size(28.dp))
                    }
                    Column(
                        modifier = Modifier.widthIn(max = 270.dp).clip(RoundedCornerShape(20.dp))
                            .background(if (mine) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surfaceContainerHigh)
                            .padding(horizontal = 14.dp, vertical = 9.dp)
                    ) {
                        Text(m.text, color = if (mine) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurface)
                        // The time is shown only when the message has one, right-aligned under the
                        // text.
                        m.at?.let { Text(timeText(it), fontSize = 11.sp, color = if (mine) MaterialTheme.colorScheme.onPrimary.copy(0.75f) else MaterialTheme.colorScheme.onSurfaceVariant, modifier = Modifier.align(Alignment.End)) }
                    }
                    if (mine) {
                        if (!sameNext) ProfilePhoto(myUrl, appt.profileName, 28) else Spacer(Modifier.size(28.dp))
                    }
                }
            }
        }
        // Only activeAppt's id receives new messages, even when the list above merges several
        // appointments.
        if (activeAppt != null) MessageInput(activeAppt.id) else Text("El chat se abre cuando aceptas la cita.", Modifier.padding(16.dp), color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

@Composable
private fun MessageInput(apptId: String) {
    // Kept in remember, so a recomposition keeps what the user has typed.
    var text by remember { mutableStateOf("") }
    var sending by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    val ctx = LocalContext.current
    Row(Modifier.fillMaxWidth().padding(10.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Input past 1000 characters is cut off rather than rejected.
        OutlinedTextField(text, { text = it.take(1000) }, modifier = Modifier.weight(1f), placeholder = { Text("Escribe un mensaje") }, maxLines = 4, shape = RoundedCornerShape(24.dp))
        // The trimmed text is what gets sent. The button is disabled while a send is running,
        // which blocks double sends. Whether the send works or fails, sending is reset afterwards,
        // and the field is cleared only on success.
        FilledIconButton(onClick = {
            val t = text.trim(); if (t.isEmpty()) return@FilledIconButton; sending = true
            scope.launch { runCatching { Repo.sendMessage(apptId, t) }.onSuccess { text = "" }
                .onFailure { Toast.makeText(ctx, "No se pudo enviar el mensaje.", Toast.LENGTH_SHORT).show() }; sending = false }
        }, enabled = !sending && text.isNotBlank()) {
            Icon(Icons.AutoMirrored.Filled.Send, null)
        }
    }
}
