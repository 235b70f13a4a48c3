package org.seltelin.consultorio.ui

import androidx.compose.runtime.MutableState
import org.seltelin.consultorio.data.Appt
import org.seltelin.consultorio.data.Repo

// Leaves edit mode whether or not the update succeeded.
private suspend fun markUnpaid(appt: Appt, editing: MutableState<Boolean>) {
    // Clearing the paid flag also resets the method to empty and the amount to 0.
    runCatching { Repo.setPaid(appt, false, "", 0L) }; editing.value = false
}
