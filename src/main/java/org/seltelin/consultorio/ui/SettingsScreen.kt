/*
 * Renders the settings screen for a Profile. It shows a header with the photo, name, account email
 * and professions, then sections for booking availability, appearance, the editing screens,
 * notifications, sign-out and updates. The screen keeps little state of its own. The bookings
 * switch holds a local copy, writes it through Repo and then reports the changed Profile through
 * onProfileChanged. Navigation goes to onOpen as a Screen value, the appearance switches read and
 * write UiPrefs directly, and the update row works with Updates through two local flags. LinkRow,
 * NavRow and PrefSwitch are the row layouts the sections reuse.
 */
package org.seltelin.consultorio.ui

import android.content.Intent
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.KeyboardArrowRight
import androidx.compose.material.icons.automirrored.rounded.OpenInNew
import androidx.compose.material.icons.rounded.CalendarMonth
import androidx.compose.material.icons.rounded.Contrast
import androidx.compose.material.icons.rounded.DarkMode
import androidx.compose.material.icons.rounded.EventBusy
import androidx.compose.material.icons.rounded.MusicNote
import androidx.compose.material.icons.rounded.Notifications
import androidx.compose.material.icons.rounded.Palette
import androidx.compose.material.icons.rounded.Payments
import androidx.compose.material.icons.rounded.Person
import androidx.compose.material.icons.rounded.RoundedCorner
import androidx.compose.material.icons.rounded.SelfImprovement
import androidx.compose.material.icons.rounded.Shop
import androidx.compose.material.icons.rounded.SystemUpdate
import androidx.compose.material.icons.rounded.Tune
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import org.seltelin.consultorio.BuildConfig
import org.seltelin.consultorio.data.Profile
import org.seltelin.consultorio.data.Repo
import org.seltelin.consultorio.work.Alerts

@Composable
fun SettingsScreen(
    p: Profile,
    onProfileChanged: (Profile) -> Unit,
    onOpen: (Screen) -> Unit
) {
    val ctx = LocalContext.current
    // This scope is tied to the composition, so the booking write and the update check are
    // cancelled if the screen leaves composition before they finish.
    val scope = rememberCoroutineScope()
    // The local copy is keyed on p.id, so it is rebuilt only when a different profile arrives. A
    // new p with the same id and a changed acceptsBookings does not reset it.
    val acceptsState = remember(p.id) { mutableStateOf(p.acceptsBookings) }; var accepts by acceptsState
    // Falls back to an empty text when there is no current user or the user has no email.
    val email = Repo.auth.currentUser?.email.orEmpty()

    // The status-bar inset is applied before verticalScroll, so it stays fixed outside the
    // scrolling area. The 16dp padding comes after the scroll, so it scrolls with the content.
    Column(
        Modifier
            .fillMaxSize()
            .statusBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(16.dp)
    ) {
        Text("Ajustes", Modifier.padding(bottom = 12.dp), style = MaterialTheme.typography.headlineLarge)

        AppCard {
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
                GlowPhoto(url = p.photoUrl, name = p.name, size = 52)
                Column {
                    Text(p.name, style = MaterialTheme.typography.titleMedium)
                    Text(email, color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium)
                    // This line is shown only when professions is non-empty. For example, ["A",
                    // "B"] is shown as "A · B".
                    if (p.professions.isNotEmpty()) {
                        Text(p.professions.joinToString(" · "),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodyMedium)
                    }
                }
            }
        }

        SectionTitle("Agenda")
        AppCard {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text("Recibir citas en línea", style = MaterialTheme.typography.bodyLarge)
                    Text(
                        if (accepts) "Los pacientes pueden pedir citas en tus horarios."
                        else "Tu agenda está pausada.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
                // Updates the switch at once, before the write finishes. The parent gets
                // p.copy(acceptsBookings = v) only after the write succeeds; a failure turns the
                // switch back.
                Switch(
                    checked = accepts,
                    onCheckedChange = { v ->
                        accepts = v
                        scope.launch { updateAcceptsBookings(p, v, onProfileChanged, ctx, acceptsState) }
                    }
                )
            }
        }

        SectionTitle("Apariencia")
        PersonalizeCard()
        // There is no local state here: the switch position comes from UiPrefs.amoled, so it moves
        // only when that value changes and this screen recomposes.
        PrefSwitch(
            icon = Icons.Rounded.DarkMode, title = "Negro puro (AMOLED)",
            sub = "En modo oscuro, fondos totalmente negros.",
            on = UiPrefs.amoled,
            onChange = { UiPrefs.setAmoled(ctx, it) }
        )
        // The chime plays only when the switch is turned on, as a preview. Turning it off plays
        // nothing.
        PrefSwitch(
            icon = Icons.Rounded.MusicNote, title = "Sonido al abrir",
            sub = "Un tono corto con la animación de inicio (respeta el modo silencio).",
            on = UiPrefs.openSound,
            onChange = { UiPrefs.setOpenSound(ctx, it); if (it) Sound.chime(ctx) }
        )

        SectionTitle("Mi consulta")
        AppCard {
            Column {
                NavRow(Icons.Rounded.Person, "Perfil público", "Nombre, presentación, modalidad, dirección y temas",
                    onClick = { onOpen(Screen.EditProfile) })
                // Each divider is inset from the start so it lines up under the text rather than
                // under the icon bubble.
                HorizontalDivider(Modifier.padding(start = 52.dp))
                NavRow(Icons.Rounded.Tune, "Horarios y precios", "Días, horas, duración y servicios",
                    onClick = { onOpen(Screen.EditSchedule) })
                HorizontalDivider(Modifier.padding(start = 52.dp))
                NavRow(Icons.Rounded.Payments, "Pagos y contacto", "Formas de pago, teléfono, WhatsApp y videollamada",
                    onClick = { onOpen(Screen.EditContact) })
                HorizontalDivider(Modifier.padding(start = 52.dp))
                NavRow(Icons.Rounded.EventBusy, "Horas ocupadas", "Apaga horarios que ya tienes con otros pacientes",
                    onClick = { onOpen(Screen.BusyHours) })
                HorizontalDivider(Modifier.padding(start = 52.dp))
                NavRow(Icons.Rounded.CalendarMonth, "Calendario y días libres", "Google, Apple, Outlook y vacaciones",
                    onClick = { onOpen(Screen.CalendarSettings) })
                HorizontalDivider(Modifier.padding(start = 52.dp))
                // Builds the public profile address by appending p.id to the path and hands it to
                // openUrl.
                LinkRow(Icons.Rounded.CalendarMonth, "Ver mi perfil público") {
                    openUrl(ctx, "https://sereno.example/profesionales/${p.id}")
                }
            }
        }

        SectionTitle("Notificaciones")
        AppCard {
            Column {
                Text("Te avisamos de nuevas solicitudes, cancelaciones y 1 hora antes de cada cita, aunque la app esté cerrada (revisamos cada 15 minutos).",
                    color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
                LinkRow(Icons.Rounded.Notifications, "Ajustes de notificaciones del teléfono") {
                    // Opens the system's per-app notification settings for this package.
                    // FLAG_ACTIVITY_NEW_TASK lets the start work even when ctx is not an Activity
                    // context.
                    ctx.startActivity(
                        Intent(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                            .putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, ctx.packageName)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    )
                }
            }
        }

        Spacer(Modifier.height(20.dp))
        // Resets Alerts with the context first, then signs out through Repo. Nothing in this
        // handler navigates away afterwards.
        OutlinedButton(
            onClick = { Alerts.reset(ctx); Repo.signOut() },
            modifier = Modifier.fillMaxWidth().height(50.dp),
            shape = RoundedCornerShape(16.dp)
        ) { Text("Cerrar sesión") }

        SectionTitle("Aplicación")
        AppCard {
            Column {
                // Read at composition time. A non-null value switches the row's title and subtitle
                // to the update wording.
                val update = Updates.available
                // Both flags are remembered without keys and live only as long as this part of the
                // screen is composed.
                val checking = remember { mutableStateOf(false) }; var check by checking
                val showing = remember { mutableStateOf(false) }; var showUpdate by showing
                // The subtitle checks in order: an ongoing check wins, then an available update,
                // and otherwise the installed version is shown. For example, with check = true and
                // update == null it shows the searching text.
                NavRow(
                    Icons.Rounded.SystemUpdate,
                    if (update != null) "Actualizar a la versión ${update.versionName}" else "Buscar actualizaciones",
                    if (check) "Buscando…"
                    else if (update != null) "Hay una versión nueva disponible"
                    else "Tienes la versión ${BuildConfig.VERSION_NAME}"
                ) {
                    // With an update already known, the tap only opens the dialog. Otherwise it
                    // sets check and runs checkForUpdates, which clears check once the lookup
                    // returns and opens the dialog when a newer version exists.
                    if (update != null) showUpdate = true
                    else { check = true; scope.launch { checkForUpdates(ctx, checking, showing) } }
                }
                // Reads Updates.available again instead of using update. If it is null at that
                // point, no dialog appears even though showUpdate is true. Dismissing the dialog
                // clears showUpdate.
                if (showUpdate) Updates.available?.let { UpdateDialog(it) { showUpdate = false } }
            }
        }

        Spacer(Modifier.height(10.dp))
        PlaySoonCard()

        // Centered footer spanning the full width below all sections.
        Text("Sereno Citas ${BuildConfig.VERSION_NAME}",
            Modifier.fillMaxWidth().padding(top = 16.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelMedium,
            textAlign = TextAlign.Center)
    }
}

/**
 * A full-width tappable row with a trailing open-in-new icon. clickable comes before the vertical
 * padding, so the padding is part of the touch area.
 */
@Composable
private fun LinkRow(icon: ImageVector, label: String, onClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically
    ) {
        IconBubble(icon = icon, size = 36)
        // weight(1f) lets the label take the remaining width, which pushes the trailing icon to
        // the row's end.
        Text(label, Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge)
        // The null content description marks the icon as decorative; the label carries the
        // meaning.
        Icon(Icons.AutoMirrored.Rounded.OpenInNew, null, tint = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

/**
 * Same layout and touch area as LinkRow, but with a label and subtitle stacked in a column and a
 * forward arrow marking navigation instead of an external link.
 */
@Composable
private fun NavRow(icon: ImageVector, label: String, sub: String, onClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically
    ) {
        IconBubble(icon = icon, size = 36)
        Column(Modifier.weight(1f)) {
            Text(label, style = MaterialTheme.typography.bodyLarge)
            Text(sub, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
        }
        Icon(Icons.AutoMirrored.Rounded.KeyboardArrowRight, null, tint = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

/**
 * Stateless: the switch shows on and reports each toggle to onChange, so the caller must store the
 * new value for the switch to move. The 8dp top padding separates stacked cards.
 */
@Composable
fun PrefSwitch(icon: ImageVector, title: String, sub: String, on: Boolean, onChange: (Boolean) -> Unit) {
    AppCard(Modifier.padding(top = 8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
            IconBubble(icon = icon, size = 36)
            // The weighted column takes the space between the icon and the switch, and its
            // horizontal padding keeps the text off both.
            Column(Modifier.weight(1f).padding(horizontal = 12.dp)) {
                Text(title, style = MaterialTheme.typography.bodyLarge)
                Text(sub, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
            }
            Switch(checked = on, onCheckedChange = onChange)
        }
    }
}

/** Apariencia: modo de tema, tamaño de texto, colores del sistema o acento, contraste, esquinas y calma. */
@Composable
fun PersonalizeCard() {
    val ctx = LocalContext.current
    AppCard {
        Text("Tema", style = MaterialTheme.typography.bodyLarge)
        Choices(listOf("system" to "Sistema", "light" to "Claro", "dark" to "Oscuro"), UiPrefs.themeMode) { UiPrefs.setThemeMode(ctx, it) }
        Text("Tamaño del texto", style = MaterialTheme.typography.bodyLarge)
        Choices(listOf(1f to "Normal", 1.15f to "Grande", 1.3f to "Muy grande"), UiPrefs.textScale) { UiPrefs.setTextScale(ctx, it) }
        // The accent only applies when the system colours are off or unavailable.
        if (!UiPrefs.dynamic || !UiPrefs.supportsDynamic) {
            Text("Color de acento", style = MaterialTheme.typography.bodyLarge)
            Choices(Accent.entries.map { it to it.name }, UiPrefs.accent) { UiPrefs.setAccent(ctx, it) }
        }
    }
    if (UiPrefs.supportsDynamic) PrefSwitch(Icons.Rounded.Palette, "Colores del sistema", "Toma los colores de tu fondo de pantalla.",
        UiPrefs.dynamic) { UiPrefs.setDynamic(ctx, it) }
    PrefSwitch(Icons.Rounded.Contrast, "Alto contraste", "Textos y bordes más marcados.", UiPrefs.highContrast) { UiPrefs.setHighContrast(ctx, it) }
    PrefSwitch(Icons.Rounded.RoundedCorner, "Esquinas redondeadas", "Tarjetas y botones con bordes suaves.", UiPrefs.roundCorners) { UiPrefs.setRoundCorners(ctx, it) }
    PrefSwitch(Icons.Rounded.SelfImprovement, "Modo calma", "Sin animaciones ni videos de fondo.", UiPrefs.calm) { UiPrefs.setCalm(ctx, it) }
}

@Composable
private fun <T> Choices(options: List<Pair<T, String>>, selected: T, onPick: (T) -> Unit) {
    Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(bottom = 4.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        options.forEach { (v, label) -> FilterChip(v == selected, { onPick(v) }, { Text(label) }) }
    }
}

@Composable
fun PlaySoonCard() {
    AppCard {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            IconBubble(icon = Icons.Rounded.Shop, size = 36)
            Column {
                Text("Muy pronto en Google Play", style = MaterialTheme.typography.bodyLarge)
                Text("Mientras, las versiones nuevas llegan por aquí.", color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium)
            }
        }
    }
}
