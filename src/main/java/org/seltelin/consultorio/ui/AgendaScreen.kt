package org.seltelin.consultorio.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.rounded.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.time.Instant
import java.time.LocalDate
import java.time.YearMonth
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import org.seltelin.consultorio.data.Appt
import org.seltelin.consultorio.data.Busy
import org.seltelin.consultorio.data.ExternalSession
import org.seltelin.consultorio.data.Profile
import org.seltelin.consultorio.data.Repo

@Composable
fun AgendaScreen(profile: Profile, appts: List<Appt>?, onOpenAppt: (String) -> Unit) {
    val zone = ZoneId.systemDefault()
    var day by remember { mutableStateOf(LocalDate.now()) }
    var month by remember { mutableStateOf(YearMonth.now()) }
    var busy by remember(profile.id) { mutableStateOf(Busy()) }
    var sessions by remember(profile.id) { mutableStateOf(emptyList<ExternalSession>()) }
    val reload: suspend () -> Unit = { busy = Repo.loadBusy(profile.id); sessions = Repo.loadSessions(profile.id) }
    LaunchedEffect(profile.id) { runCatching { reload() } }
    val list = appts.orEmpty()
    val ms = { d: LocalDate -> d.atStartOfDay(zone).toInstant().toEpochMilli() }
    // Día libre: no es día de consulta o un bloqueo manual lo cubre entero.
    val cal = CalData(profile, list.filter { it.status != "cancelled" }.groupBy { it.start.atZone(zone).toLocalDate() },
        sessions.map { Instant.ofEpochMilli(it.start).atZone(zone).toLocalDate() }.toSet()) { d ->
        d.dayOfWeek.value % 7 !in profile.schedule.days || busy.manual.any { it.start <= ms(d) && it.end >= ms(d.plusDays(1)) }
    }
    val dayAppts = cal.byDay[day].orEmpty()
    LazyColumn(Modifier.fillMaxSize().statusBarsPadding(), contentPadding = PaddingValues(16.dp)) {
        item { Text("Agenda", Modifier.padding(bottom = 12.dp), style = MaterialTheme.typography.headlineLarge) }
        item { MonthGrid(cal, month, day, { month = it }) { day = it } }
        if (dayAppts.isNotEmpty()) item { SectionTitle("Citas") }
        items(dayAppts.size, AgendaScreenItemKey({ it.id }, dayAppts), AgendaScreenItemContentType(AgendaScreenNullContentType, dayAppts)) {
            with(AgendaScreenItemContent(dayAppts, onOpenAppt)) { invoke(it) }
        }
        item { Box(Modifier.padding(top = 12.dp)) { DayPlanner(profile, day, list, busy, sessions, onOpenAppt, reload) } }
    }
}

/** Mes en cuadrícula (lunes primero): punto naranja/verde si hay citas, morado si hay sesiones externas; días libres atenuados. */
@Composable
private fun MonthGrid(cal: CalData, month: YearMonth, sel: LocalDate, onMonth: (YearMonth) -> Unit, onPick: (LocalDate) -> Unit) {
    val cs = MaterialTheme.colorScheme
    AppCard {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton({ onMonth(month.minusMonths(1)) }) { Icon(Icons.AutoMirrored.Rounded.KeyboardArrowLeft, "Mes anterior") }
            Text(month.format(DateTimeFormatter.ofPattern("MMMM yyyy", ES)).replaceFirstChar { it.uppercase() }, Modifier.weight(1f),
                textAlign = TextAlign.Center, style = MaterialTheme.typography.titleMedium)
            IconButton({ onMonth(month.plusMonths(1)) }) { Icon(Icons.AutoMirrored.Rounded.KeyboardArrowRight, "Mes siguiente") }
        }
        Row { "LMMJVSD".forEach { Text("$it", Modifier.weight(1f), cs.onSurfaceVariant, 12.sp, textAlign = TextAlign.Center) } }
        val lead = month.atDay(1).dayOfWeek.value - 1
        for (w in 0 until (lead + month.lengthOfMonth() + 6) / 7) Row {
            for (c in 0..6) Box(Modifier.weight(1f).height(46.dp), Alignment.Center) {
                val n = w * 7 + c - lead + 1
                if (n in 1..month.lengthOfMonth()) {
                    val d = month.atDay(n)
                    val dayAppts = cal.byDay[d]
                    Column(Modifier.size(42.dp).clip(CircleShape).background(if (d == sel) cs.primary else Color.Transparent).clickable { onPick(d) },
                        Arrangement.Center, Alignment.CenterHorizontally) {
                        Text("$n", color = when { d == sel -> cs.onPrimary; cal.isOff(d) -> cs.onSurfaceVariant.copy(alpha = 0.5f); else -> cs.onSurface },
                            fontWeight = if (d == LocalDate.now()) FontWeight.Bold else null)
                        Row(horizontalArrangement = Arrangement.spacedBy(2.dp)) {
                            if (dayAppts != null) Dot(if (dayAppts.any { it.status == "pending" }) orange else green)
                            if (d in cal.ext) Dot(Purple)
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun Dot(c: Color) = Box(Modifier.size(5.dp).clip(CircleShape).background(c))
