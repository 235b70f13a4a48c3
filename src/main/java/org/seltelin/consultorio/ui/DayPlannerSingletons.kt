/*
 * Holds the day planner's fixed labels, icons and field hints as lambdas built once in an object,
 * so callers reuse the same instances on every recomposition. The RowScope lambdas fit button
 * content slots, whose content is laid out in a row, while the plain ones fit label or icon slots.
 */
package org.seltelin.consultorio.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.Block
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

private object DayPlannerSingletons {
    /**
     * The icon has a null description because the text beside it already names the action, and the
     * leading space in that text separates it from the icon.
     */
    val addSessionLabel: @Composable RowScope.() -> Unit = {
        Icon(
            Icons.Rounded.Add,
            null,
            modifier = Modifier.size(18.dp),
        )
        Text(" Sesión")
    }

    val blockLabel: @Composable RowScope.() -> Unit = {
        Icon(
            Icons.Rounded.Block,
            null,
            modifier = Modifier.size(18.dp),
        )
        Text("  Solo apagar esta hora")
    }

    val saveLabel: @Composable RowScope.() -> Unit = { Text("Guardar sesión") }
    val cancelLabel: @Composable RowScope.() -> Unit = { Text("Cancelar") }
    val deleteIcon: @Composable () -> Unit = {
        Icon(
            Icons.Rounded.Delete,
            "Borrar",
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
    val patientLabel: @Composable () -> Unit = { Text("Paciente (nombre o iniciales)") }
    val noteLabel: @Composable () -> Unit = { Text("Nota (opcional)") }
    val hourLabel: @Composable () -> Unit = { Text("Hora (HH:MM)") }
    val minutesLabel: @Composable () -> Unit = { Text("Minutos") }
}
