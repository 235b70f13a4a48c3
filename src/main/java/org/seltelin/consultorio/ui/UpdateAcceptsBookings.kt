/*
 * Saves the accepts-bookings setting, then passes an updated profile copy on success, or resets
 * the switch state and shows a toast on failure.
 */
package org.seltelin.consultorio.ui

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import org.seltelin.consultorio.data.Profile
import org.seltelin.consultorio.data.Repo

/**
 * Returns the runCatching Result; a failed attempt to set true leaves accepts false.
 */
internal suspend fun updateAcceptsBookings(
    profile: Profile,
    on: Boolean,
    onProfileChanged: (Profile) -> Unit,
    ctx: Context,
    accepts: MutableState<Boolean>,
) = runCatching { Repo.setAcceptsBookings(profile.id, on) }
    .onSuccess { onProfileChanged(profile.copy(acceptsBookings = on)) }
    .onFailure { accepts.value = !on; Toast.makeText(ctx, "No se pudo cambiar.", Toast.LENGTH_SHORT).show() }
