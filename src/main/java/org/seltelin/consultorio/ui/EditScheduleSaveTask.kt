package org.seltelin.consultorio.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import org.seltelin.consultorio.data.Profile
import org.seltelin.consultorio.data.Schedule
import org.seltelin.consultorio.data.Service

/** Saves the schedule and the services of the profile. */
internal class EditScheduleSaveTask(
    private val context: Context,
    private val days: SnapshotStateList<Int>,
    private val profile: Profile,
    private val services: SnapshotStateList<Service>,
    private val onSaved: (Profile) -> Unit,
    private val onBack: () -> Unit,
    private val accepts: MutableState<Boolean>,
    private val start: MutableState<String>,
    private val end: MutableState<String>,
    private val slot: MutableState<Int>,
    private val notice: MutableState<Int>,
    private val saving: MutableState<Boolean>,
) {
    suspend fun run() {
        // skip keeps the current schedule's value, and the profile's slotMinutes takes the same value
        // as the schedule's. notice is in hours; minNotice is in minutes.
        saveAndReport(context, profile.copy(
            acceptsBookings = accepts.value,
            schedule = Schedule(
                days = days.toList(), start = start.value, end = end.value,
                slotMinutes = slot.value, skip = profile.schedule.skip,
                minNotice = notice.value * 60
            ),
            slotMinutes = slot.value,
            services = services.toList()
        ), onSaved, onBack)
        // Skipped if saveAndReport throws, since nothing here catches.
        saving.value = false
    }
}
