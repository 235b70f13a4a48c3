/*
 * Draws the to-close appointment at a lazy list index as an ApptRow with 8 dp of bottom padding
 * and a CompletedButton inside it. The coroutine scope, context and shared busy state are passed
 * through to that button unchanged.
 */
package org.seltelin.consultorio.ui

import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import org.seltelin.consultorio.data.Appt

class ToCloseItemContent(
    private val items: List<Any?>,
    private val onOpen: (String) -> Unit,
    private val coroutineScope: CoroutineScope,
    private val ctx: Context,
    private val busy: MutableState<String?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Throws if the index is out of range or the item at it is not an Appt.
        val appt = items[index] as Appt
        Box(modifier = Modifier.padding(bottom = 8.dp)) {
            // Keyed on onOpen and appt, so the click lambda that hands appt.id to onOpen is
            // rebuilt only when one of them changes.
            val open: () -> Unit = remember(onOpen, appt) { { onOpen(appt.id) } }
            ApptRow(appt, true, open) {
                CompletedButton(coroutineScope, ctx, appt, busy)
            }
        }
    }
}
