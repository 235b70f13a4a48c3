/*
 * Connects the calendar URL held in icsState through Repo.connectIcs; on success it reports the
 * hidden-block count, stores the URL in the private data and reloads the busy blocks, otherwise it
 * shows the error.
 */
package org.seltelin.consultorio.ui

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import org.seltelin.consultorio.data.Busy
import org.seltelin.consultorio.data.PrivateData
import org.seltelin.consultorio.data.Profile
import org.seltelin.consultorio.data.Repo

internal suspend fun connectIcsCalendar(
    ctx: Context,
    profile: Profile,
    icsState: MutableState<String>,
    privState: MutableState<PrivateData>,
    busyState: MutableState<Busy>,
    workingState: MutableState<Boolean>,
) {
    runCatching { Repo.connectIcs(profile.id, icsState.value) }.onSuccess { hidden ->
        Toast.makeText(ctx, "Listo: $hidden bloques ocupados ya no se ofrecen.", Toast.LENGTH_LONG).show()
        privState.value = privState.value.copy(icsUrl = icsState.value)
        // A failed reload keeps the blocks shown; it is not thrown, so working is still reset.
        runCatching { busyState.value = Repo.loadBusy(profile.id) }
    }.onFailure {
        // Falls back to a fixed text when the exception has no message.
        Toast.makeText(ctx, it.message ?: "No pudimos leer ese calendario.", Toast.LENGTH_LONG).show()
    }
    // Reached after either branch, so workingState ends false on success and on failure.
    workingState.value = false
}
