package org.seltelin.consultorio.ui

import androidx.compose.runtime.MutableState

import org.seltelin.consultorio.data.Busy
import org.seltelin.consultorio.data.PrivateData
import org.seltelin.consultorio.data.Profile
import org.seltelin.consultorio.data.Repo

internal suspend fun disconnectIcsCalendar(
    profile: Profile,
    icsState: MutableState<String>,
    privState: MutableState<PrivateData>,
    busyState: MutableState<Busy>,
) {
    // The local state is cleared even if the disconnect request fails
    runCatching { Repo.disconnectIcs(profile.id) }
    privState.value = privState.value.copy(icsUrl = "")
    // The text field is emptied as well as the saved URL, so the old address no longer shows.
    icsState.value = ""
    // Reloaded after clearing, so the shown blocks match the repository.
    busyState.value = Repo.loadBusy(profile.id)
}
