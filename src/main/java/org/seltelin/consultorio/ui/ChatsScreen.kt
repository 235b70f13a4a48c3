/*
 * Shows the chat inbox as one row per patient thread, built from the appointments that have a chat
 * and grouped by patientKey, newest thread first. Each row opens the thread's latest appointment.
 * It shows the newest message found for any appointment in the thread, taken from the lastMsg map
 * keyed by appointment id. A dot marks the row unread when ChatSeen reports any of the thread's
 * appointments unread. Patient photos are fetched per row and kept per patient uid.
 */
package org.seltelin.consultorio.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.time.Instant
import org.seltelin.consultorio.data.Appt
import org.seltelin.consultorio.data.Msg
import org.seltelin.consultorio.data.Repo

/** Un renglón por paciente (hilo): foto, último mensaje con su hora y la marca de no leído. */
@Composable
fun ChatsScreen(appts: List<Appt>?, lastMsg: Map<String, Msg?>, onOpenChat: (String) -> Unit) {
    val threads = chatThreads(appts)
    LazyColumn(Modifier.fillMaxSize().statusBarsPadding(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        item { Text("Chats", Modifier.padding(bottom = 4.dp), style = MaterialTheme.typography.headlineLarge) }
        // A null list means the appointments are still loading. An empty thread list shows the
        // empty art, and the items call that follows then adds nothing.
        if (appts == null) item(content = HomeScreenSingletons.loadingItem)
        else if (threads.isEmpty()) item(content = ChatsScreenSingletons.emptyArt)
        // Keyed by the latest appointment id, so a row keeps its remembered photo when threads
        // reorder.
        items(threads.size, { threads[it].last().id }) { i ->
            val th = threads[i]
            val a = th.last()
            // Messages with no timestamp rank as Instant.MIN, so any timed message wins. If none
            // has a time, the first null-time message found is kept.
            val last = th.mapNotNull { lastMsg[it.id] }.maxByOrNull { it.at ?: Instant.MIN }
            // One unread appointment is enough to mark the whole thread.
            val unread = th.any { ChatSeen.isUnread(it.id, lastMsg[it.id]) }
            // Reset to blank when the row's patient changes, until the new fetch returns.
            var photo by remember(a.patientUid) { mutableStateOf("") }
            LaunchedEffect(a.patientUid) { photo = Repo.patientPhoto(a.patientUid) }
            // Opens the chat of the thread's most recent appointment, the one used as the row key.
            AppCard(onClick = { onOpenChat(a.id) }) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    ProfilePhoto(photo, a.patientName, 44)
                    Column(Modifier.weight(1f)) {
                        Text(a.patientName, fontWeight = if (unread) FontWeight.Bold else FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                        Text(last?.text ?: "Sin mensajes todavía", color = Mini.muted, maxLines = 1, overflow = TextOverflow.Ellipsis,
                            style = MaterialTheme.typography.bodyMedium)
                    }
                    Column(horizontalAlignment = Alignment.End, verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        // Today's messages show their time, older ones their day.
                        last?.at?.let { Text(if (isToday(it)) timeText(it) else dayText(it), color = Mini.muted, fontSize = 12.sp) }
                        if (unread) Box(Modifier.size(10.dp).clip(CircleShape).background(MaterialTheme.colorScheme.primary))
                    }
                }
            }
        }
    }
}
