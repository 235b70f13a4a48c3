package org.seltelin.consultorio.ui

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState

import org.seltelin.consultorio.data.Busy
import org.seltelin.consultorio.data.PrivateData
import org.seltelin.consultorio.data.Profile
import org.seltelin.consultorio.data.Repo

internal suspend fun disconnectIcsCalendar(
    ctx: Context,
    profile: Profile,
    icsState: MutableState<String>,
    privState: MutableState<PrivateData>,
    busyState: MutableState<Busy>,
) {
    // A failed disconnect is shown and leaves the local state as it is
    runCatching { Repo.disconnectIcs(profile.id) }
        .onFailure { Toast.makeText(ctx, "No se pudo desconectar el calendario.", Toast.LENGTH_LONG).show(); return }
    privState.value = privState.value.copy(icsUrl = "")
    // The text field is emptied as well as the saved URL, so the old address no longer shows.
    icsState.value = ""
    // Reloaded after clearing, so the shown blocks match the repository. A failed reload keeps
    // the blocks shown and is not thrown.
    runCatching { busyState.value = Repo.loadBusy(profile.id) }
}
