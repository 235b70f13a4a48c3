/*
 * Saves the given manual blocks for the profile through Repo.saveManual; only on success does it
 * reload the busy blocks and clear the from, to and label inputs, so a failed save keeps the
 * entered range for another try.
 */
package org.seltelin.consultorio.ui

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import java.time.LocalDate

import org.seltelin.consultorio.data.Busy
import org.seltelin.consultorio.data.ManualBlock
import org.seltelin.consultorio.data.Profile
import org.seltelin.consultorio.data.Repo

internal suspend fun saveManualBlock(
    profile: Profile,
    manual: List<ManualBlock>,
    ctx: Context,
    busyState: MutableState<Busy>,
    fromState: MutableState<LocalDate?>,
    toState: MutableState<LocalDate?>,
    labelState: MutableState<String>,
) {
    runCatching { Repo.saveManual(profile.id, manual) }.onSuccess {
        busyState.value = Repo.loadBusy(profile.id)
        fromState.value = null
        toState.value = null
        labelState.value = ""
        // The confirmation comes last, after the busy blocks and inputs are updated.
        Toast.makeText(ctx, "Bloqueo guardado", Toast.LENGTH_SHORT).show()
    }.onFailure { Toast.makeText(ctx, "No se pudo guardar.", Toast.LENGTH_SHORT).show() }
}
