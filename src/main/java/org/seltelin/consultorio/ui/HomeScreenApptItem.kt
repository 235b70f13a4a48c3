/*
 * Draws the appointment at one lazy-list index as an ApptRow with 8dp of space below it; a click
 * passes that appointment's id to onOpen.
 */
package org.seltelin.consultorio.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import org.seltelin.consultorio.data.Appt

class HomeScreenApptItem(
    private val items: List<Appt>,
    private val onOpen: (String) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val appt = items[index]
        Box(Modifier.padding(bottom = 8.dp)) {
        // The click lambda is remembered per onOpen and appointment, so recompositions reuse it
        // until either of them changes.
        ApptRow(appt, false, remember(onOpen, appt) {
            { onOpen(appt.id) }
        })
    }
    }
}
