/*
 * Holds fixed Compose content blocks for the home screen: icon-and-text labels, section headings,
 * a loading spinner and an empty-state illustration. Each block is stored once as a lambda value,
 * so every use hands over the same instance instead of building a new lambda. The RowScope blocks
 * fit slots that take row content, while the LazyItemScope blocks act as single lazy-list items.
 * They share no state and need no call order.
 */
package org.seltelin.consultorio.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.Chat
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.Done
import androidx.compose.material.icons.rounded.Videocam
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.seltelin.consultorio.R

// Shared, non-capturing content lambdas used by the home screen.
object HomeScreenSingletons {
    /**
     * The icon has a null content description, so it is treated as decorative and only the text
     * describes the label; the leading space in the text keeps it apart from the 18 dp icon.
     */
    internal val joinLabel: @Composable RowScope.() -> Unit = {
        Icon(
            Icons.Rounded.Videocam,
            null,
            Modifier.size(18.dp),
        )
        Text(" Unirse")
    }

    internal val chatLabel: @Composable RowScope.() -> Unit = {
        Icon(
            Icons.AutoMirrored.Rounded.Chat,
            null,
            Modifier.size(18.dp),
        )
        Text(" Chat")
    }

    /**
     * The full-width box with 40 dp padding on every side centers the spinner and gives the
     * loading item at least 80 dp of height beyond the spinner itself.
     */
    internal val loadingItem: @Composable LazyItemScope.() -> Unit = {
        Box(
            Modifier.fillMaxWidth().padding(40.dp),
            Alignment.Center,
        ) { CircularProgressIndicator() }
    }

    internal val pendingTitle: @Composable LazyItemScope.() -> Unit = {
        SectionTitle("Por confirmar")
    }

    /**
     * These icons keep Icon's default size, unlike the 18 dp icons in the blocks above.
     */
    internal val acceptLabel: @Composable RowScope.() -> Unit = {
        Icon(Icons.Rounded.Check, null)
        Text(" Aceptar")
    }

    internal val rejectLabel: @Composable RowScope.() -> Unit = {
        Icon(Icons.Rounded.Close, null)
        Text(" Rechazar")
    }

    internal val todayTitle: @Composable LazyItemScope.() -> Unit = {
        SectionTitle("Hoy")
    }

    /**
     * The empty-state item passes a drawable resource id and a message to EmptyArt.
     */
    internal val noneTodayArt: @Composable LazyItemScope.() -> Unit = {
        EmptyArt(
            R.drawable.art_consultorio,
            "Sin citas confirmadas para hoy.",
        )
    }

    internal val upcomingTitle: @Composable LazyItemScope.() -> Unit = {
        SectionTitle("Próximos días")
    }

    internal val toCloseTitle: @Composable LazyItemScope.() -> Unit = {
        SectionTitle("Por cerrar")
    }

    /**
     * Like the accept and reject labels, this uses a decorative icon with a space-prefixed text.
     */
    internal val completedLabel: @Composable RowScope.() -> Unit = {
        Icon(Icons.Rounded.Done, null)
        Text(" Completada")
    }
}
