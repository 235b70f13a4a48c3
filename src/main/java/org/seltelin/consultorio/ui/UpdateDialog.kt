/*
 * Offers an app update. When the prompt enters composition it checks once for a new version, then
 * shows a dialog for Updates.available. The dialog shows the version, an optional size and the
 * release notes, and either opens the download URL or is dismissed.
 */
package org.seltelin.consultorio.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.SystemUpdate
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import org.seltelin.consultorio.data.AppUpdate

/** Al abrir la app busca una vez si hay versión nueva y, si la hay, la ofrece. */
@Composable
fun UpdatePrompt() {
    var show by remember { mutableStateOf(false) }
    // LaunchedEffect(Unit) runs once each time the prompt enters composition; show becomes true
    // whenever check returns a non-null value.
    LaunchedEffect(Unit) { show = Updates.check() != null }
    // The dialog shows Updates.available, not the value check returned. Dismissing only hides it
    // until the prompt re-enters composition and checks again.
    if (show) Updates.available?.let { UpdateDialog(it) { show = false } }
}

@Composable
fun UpdateDialog(update: AppUpdate, onDismiss: () -> Unit) {
    val ctx = LocalContext.current
    AlertDialog(
        onDismissRequest = onDismiss,
        icon = { Icon(Icons.Rounded.SystemUpdate, null) },
        title = { Text(update.title.ifBlank { "Versión nueva" }) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // The size is given with one decimal using ES for formatting, and left out when it
                // is zero or less.
                Text("Versión ${update.versionName}" + if (update.sizeMb > 0) " · ${"%.1f".format(ES, update.sizeMb)} MB" else "")
                update.notes.forEach { Text("• $it") }
            }
        },
        confirmButton = { TextButton(onClick = { openUrl(ctx, update.url); onDismiss() }) { Text("Descargar") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Más tarde") } },
    )
}
