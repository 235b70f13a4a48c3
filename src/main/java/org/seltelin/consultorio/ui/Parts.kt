/*
 * Shared building blocks for app screens: cards, section titles, appointment rows, icon bubbles,
 * an edit-screen top bar and body, a length-capped text field, notes, status chips, day pills and
 * a profile photo. AppCard is the base surface; ApptRow places appointment text and a StatusChip
 * inside it and adds a slot for action buttons. Colours come from Mini, the status colours and the
 * MaterialTheme set up by SeltelinTheme, so corner radius and text size follow the user's theme
 * settings. None of these composables hold state of their own, except the scroll state that
 * EditBody remembers.
 */
package org.seltelin.consultorio.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.seltelin.consultorio.data.Appt

/** Tarjeta base: [color] resalta el borde y el fondo (p. ej. seleccionada); [accent] pinta una franja a la izquierda. */
@Composable
fun AppCard(modifier: Modifier = Modifier, onClick: (() -> Unit)? = null, color: Color? = null, accent: Color? = null, content: @Composable ColumnScope.() -> Unit) {
    // The large shape comes from the theme, so the corner setting in SeltelinTheme changes every
    // card.
    val shape = MaterialTheme.shapes.large
    val bg = Mini.card
    // clip comes before background so the fill follows the rounded shape. The stripe, click area
    // and border cover the whole card because padding is applied last, inside them. The highlight
    // blends only 12% of color into the card fill.
    Column(
        modifier.fillMaxWidth().clip(shape).background(if (color != null) lerp(bg, color, 0.12f) else bg)
            .then(if (color != null) Modifier.border(2.dp, color, shape) else Modifier)
            .then(if (accent != null) Modifier.drawBehind { drawRect(accent, size = Size(4.dp.toPx(), size.height)) } else Modifier)
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(16.dp),
        content = content,
    )
}

@Composable
fun SectionTitle(text: String) {
    // The 20 dp top and 8 dp bottom padding separate a heading from the section above more than
    // from its own rows.
    Text(text, Modifier.padding(top = 20.dp, bottom = 8.dp), color = Mini.muted,
        style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
}

/** Fila de cita: paciente, servicio y modalidad, hora (y día con [showDate]), estado y acciones al pie. */
@Composable
fun ApptRow(appt: Appt, showDate: Boolean, onClick: () -> Unit, trailing: @Composable RowScope.() -> Unit = {}) {
    // The whole card is clickable through onClick; the action buttons in trailing handle their own
    // clicks.
    AppCard(onClick = onClick) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(appt.patientName, style = MaterialTheme.typography.titleMedium, maxLines = 1, overflow = TextOverflow.Ellipsis)
                // Blank parts are dropped before joining. For example, a blank service with online
                // true gives just "En línea", with no leading separator.
                Text(listOf(appt.service, if (appt.online) "En línea" else "Presencial").filter(String::isNotBlank).joinToString(" · "),
                    color = Mini.muted, style = MaterialTheme.typography.bodyMedium, maxLines = 1, overflow = TextOverflow.Ellipsis)
                // With showDate the day text precedes the time, joined by " · "; without it only
                // the time is shown.
                Text(if (showDate) "${dayText(appt.start)} · ${timeText(appt.start)}" else timeText(appt.start),
                    color = Mini.accent, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.SemiBold)
            }
            StatusChip(appt.status)
        }
        // Actions are pushed to the end with 8 dp between them; the default empty trailing leaves
        // an empty row.
        Row(Modifier.fillMaxWidth(), Arrangement.spacedBy(8.dp, Alignment.End), Alignment.CenterVertically, trailing)
    }
}

/**
 * The Int overload treats the number as dp, defaulting to 40.
 */
@Composable
fun IconBubble(icon: ImageVector, size: Int = 40) = IconBubble(icon, size.dp)

@Composable
fun IconBubble(icon: ImageVector, size: Dp) {
    Box(Modifier.size(size).clip(CircleShape).background(MaterialTheme.colorScheme.primaryContainer), Alignment.Center) {
        // The icon is 55% of the bubble, e.g. 40 dp gives 22 dp, leaving a margin inside the
        // circle.
        Icon(icon, null, Modifier.size(size * 0.55f), tint = MaterialTheme.colorScheme.onPrimaryContainer)
    }
}

/** Barra de las pantallas de edición: volver, título y "Guardar" (desactivado mientras [busy]). */
@Composable
fun EditTop(title: String, onBack: () -> Unit, busy: Boolean = false, onSave: (() -> Unit)? = null) {
    Row(Modifier.fillMaxWidth().padding(4.dp), verticalAlignment = Alignment.CenterVertically) {
        IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Rounded.ArrowBack, "Volver") }
        Text(title, Modifier.weight(1f), style = MaterialTheme.typography.titleLarge, maxLines = 1, overflow = TextOverflow.Ellipsis)
        // The save button exists only when onSave is given. While busy it is disabled and shows a
        // small spinner instead of the text.
        if (onSave != null) TextButton(onClick = onSave, enabled = !busy) {
            if (busy) CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp) else Text("Guardar")
        }
    }
}

@Composable
fun EditBody(content: @Composable ColumnScope.() -> Unit) {
    // imePadding comes before verticalScroll so the keyboard shrinks the scroll viewport and
    // focused fields can scroll into view.
    Column(Modifier.fillMaxSize().imePadding().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp), content = content)
}

/** Campo de texto que no deja pasar de [maxLen] caracteres. */
@Composable
fun Field(value: String, onChange: (String) -> Unit, label: String, maxLen: Int, placeholder: String? = null, minLines: Int = 1) {
    // take cuts typed or pasted text to maxLen, e.g. maxLen 5 and pasting "abcdefg" keeps "abcde".
    // A negative maxLen makes take throw.
    OutlinedTextField(value, { onChange(it.take(maxLen)) }, Modifier.fillMaxWidth(), label = { Text(label) },
        placeholder = placeholder?.let { { Text(it) } }, minLines = minLines, shape = RoundedCornerShape(16.dp))
}

@Composable
fun EmptyNote(text: String) {
    Text(text, Modifier.fillMaxWidth().padding(vertical = 16.dp), color = Mini.muted,
        style = MaterialTheme.typography.bodyMedium, textAlign = TextAlign.Center)
}

@Composable
fun StatusChip(status: String) {
    // Unknown statuses are shown as their raw string in the outline colour.
    val (label, c) = when (status) {
        "pending" -> "Por confirmar" to orange
        "confirmed" -> "Confirmada" to green
        "completed" -> "Completada" to MaterialTheme.colorScheme.primary
        "cancelled" -> "Cancelada" to MaterialTheme.colorScheme.error
        else -> status to MaterialTheme.colorScheme.outline
    }
    // The chip fill is the status colour at 14% alpha, behind text in the full colour.
    Text(label, Modifier.clip(CircleShape).background(c.copy(alpha = 0.14f)).padding(horizontal = 10.dp, vertical = 4.dp),
        color = c, fontSize = 12.sp, fontWeight = FontWeight.SemiBold, maxLines = 1)
}

/** Pastilla de día: etiqueta, número opcional y cuántas horas lleva ocupadas ([count], si hay). */
@Composable
fun DayPill(label: String, number: String?, selected: Boolean, count: Int, onClick: () -> Unit) {
    val cs = MaterialTheme.colorScheme
    // The text colour switches with the fill so it stays readable on the primary background.
    val fg = if (selected) cs.onPrimary else cs.onSurface
    Column(Modifier.clip(RoundedCornerShape(16.dp)).background(if (selected) cs.primary else Mini.card).clickable(onClick = onClick)
        .padding(horizontal = 12.dp, vertical = 8.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Text(label, color = fg, style = MaterialTheme.typography.labelMedium)
        if (number != null) Text(number, color = fg, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
        // The orange badge appears only for a positive count.
        if (count > 0) Text("$count", Modifier.clip(CircleShape).background(orange).padding(horizontal = 6.dp),
            color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.Bold)
    }
}

/**
 * Forwards url, name and size unchanged to GlowPhoto.
 */
@Composable
fun ProfilePhoto(url: String, name: String, size: Int) = GlowPhoto(url, name, size)
