package org.seltelin.consultorio.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import org.seltelin.consultorio.data.Appt

/** List item content: the appointment at the given index as an `ApptRow` in a bottom-padded `Box`. */
class ApptItemContent(
    private val items: List<Appt>,
    private val onOpen: Function1<String, Unit>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // An index out of range throws IndexOutOfBoundsException.
        val appt = items[index]
        Box(
            modifier = Modifier.padding(bottom = 8.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // The click lambda is remembered per onOpen and appt, so it is rebuilt only when
            // either changes.
            ApptRow(
                appt,
                true,
                remember(onOpen, appt) { { onOpen(appt.id) } }
            )
        }
    }
}
