/*
 * Holds the fixed Compose slot contents of the chat screen as lambdas in an object: back and send
 * icons, the input placeholder and a privacy footnote. Each lambda is built once when the object
 * initializes, so callers pass the same instance on every recomposition.
 */
package org.seltelin.consultorio.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.automirrored.rounded.Send
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private object ChatScreenSingletons {
    /**
     * Described icons give screen readers a label in place of visible text.
     */
    val backIcon: @Composable () -> Unit = {
        Icon(
            Icons.AutoMirrored.Rounded.ArrowBack,
            "Volver",
        )
    }
    /**
     * Clip comes before background so the fill takes the rounded shape, and padding comes after so
     * the text sits inset inside the filled area.
     */
    val footnote: @Composable LazyItemScope.() -> Unit = {
        Text(
            "Solo tú y tu paciente ven este chat. Sigue abierto entre sesiones. No es un canal de emergencias.",
            modifier =
                Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(12.dp))
                    .background(MaterialTheme.colorScheme.surfaceContainerHigh)
                    .padding(10.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 12.sp,
        )
    }
    val inputPlaceholder: @Composable () -> Unit = {
        Text("Escribe un mensaje")
    }
    val sendIcon: @Composable () -> Unit = { Icon(Icons.AutoMirrored.Rounded.Send, "Enviar") }
}
