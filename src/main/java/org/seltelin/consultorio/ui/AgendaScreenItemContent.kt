/*
 * Renders one lazy-list agenda row: the appointment at the given index is drawn with 8 dp of space
 * below it, and a tap passes that appointment's id to the supplied callback.
 */
package org.seltelin.consultorio.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.seltelin.consultorio.data.Appt

/** Draws one agenda row; tapping it opens the appointment by id. */
class AgendaScreenItemContent(private val items: List<Appt>,
                              private val onOpen: (String) -> Unit) {
	@Composable
	fun LazyItemScope.invoke(index: Int) {
		// The index must lie within items, or this lookup throws.
		val item = items[index]
		Box(modifier = Modifier.padding(bottom = 8.dp), contentAlignment = Alignment.TopStart) {
			ApptRow(item, true, { onOpen(item.id) })
		}
	}
}
