package org.seltelin.consultorio.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.automirrored.rounded.Chat
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.Done
import androidx.compose.material.icons.rounded.Medication
import androidx.compose.material.icons.rounded.Phone
import androidx.compose.material.icons.rounded.Psychology
import androidx.compose.material.icons.rounded.Videocam
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Top-level vals are created once, so every use passes the same lambda instance instead of a new
 * one on each recomposition. This icon has its own description because it appears without a text
 * label.
 */
private val arrowBackIcon: @Composable () -> Unit = { Icon(Icons.AutoMirrored.Rounded.ArrowBack, "Volver") }

/**
 * The icon's description is null because the text beside it already labels the button. The leading
 * space in the text separates it from the icon.
 */
private val acceptButtonContent:
    @Composable
    RowScope.() -> Unit = { Icon(Icons.Rounded.Check, null); Text(" Aceptar") }

private val rejectButtonContent: @Composable RowScope.() -> Unit = { Icon(Icons.Rounded.Close, null); Text(" Rechazar") }

private val attendedButtonContent: @Composable RowScope.() -> Unit = { Icon(Icons.Rounded.Done, null); Text(" Asistió") }

private val notAttendedButtonContent: @Composable RowScope.() -> Unit = { Icon(Icons.Rounded.Close, null); Text(" No asistió") }

/**
 * These icons are sized 18.dp, smaller than the 24.dp default that the Check and Close icons keep.
 */
private val chatButtonContent:
    @Composable
    RowScope.() -> Unit = { Icon(Icons.AutoMirrored.Rounded.Chat, null, Modifier.size(18.dp)); Text(" Chat") }

private val callButtonContent:
    @Composable
    RowScope.() -> Unit = { Icon(Icons.Rounded.Phone, null, Modifier.size(18.dp)); Text(" Llamar") }

private val whatsAppButtonContent: @Composable RowScope.() -> Unit = { Text("WhatsApp") }

private val joinButtonContent:
    @Composable
    RowScope.() -> Unit = { Icon(Icons.Rounded.Videocam, null, Modifier.size(18.dp)); Text(" Unirse") }

private val changeLinkButtonContent: @Composable RowScope.() -> Unit = { Text("Cambiar enlace") }

private val putLinkButtonContent: @Composable RowScope.() -> Unit = { Text("Poner enlace") }

/**
 * The error color marks this as a destructive action.
 */
private val cancelAppointmentButtonContent: @Composable RowScope.() -> Unit = {
    Text("Cancelar esta cita", color = MaterialTheme.colorScheme.error)
}

private val medicationsButtonContent:
    @Composable
    RowScope.() -> Unit = {
        Icon(Icons.Rounded.Medication, null, Modifier.size(18.dp))
        Text(" Indicar medicamentos")
    }

private val psychiatristButtonContent:
    @Composable
    RowScope.() -> Unit = {
        Icon(Icons.Rounded.Psychology, null, Modifier.size(18.dp))
        Text(" Recomendar un psiquiatra")
    }

private val reportButtonContent: @Composable RowScope.() -> Unit = {
    Text("Reportar una conducta grave", color = MaterialTheme.colorScheme.onSurfaceVariant)
}

private val backButtonContent: @Composable RowScope.() -> Unit = { Text("Volver") }

private val registerAbsenceButtonContent: @Composable RowScope.() -> Unit = {
    Text("Registrar falta", color = MaterialTheme.colorScheme.error)
}

private val secondBackButtonContent: @Composable RowScope.() -> Unit = { Text("Volver") }

/**
 * The limits shown (3 absences in 6 months, 30 days blocked) are only text here; if that rule
 * changes, this wording must change with it.
 */
private val noShowWarningText: @Composable () -> Unit = {
    Text(
        "Úsalo solo si no llegó ni avisó. Se le notificará y contará como falta: con 3 faltas en 6 " +
            "meses no podrá reservar por 30 días.",
    )
}

private val saveButtonContent:
    @Composable
    RowScope.() -> Unit = { Text("Guardar") }

private val cancelButtonContent:
    @Composable
    RowScope.() -> Unit = { Text("Cancelar") }

private val callLinkLabelText:
    @Composable
    () -> Unit = { Text("Enlace de la llamada") }

private val callLinkPlaceholderText: @Composable () -> Unit = { Text("https://…") }
