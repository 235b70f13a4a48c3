package org.seltelin.consultorio.ui

import androidx.compose.runtime.MutableState
import org.seltelin.consultorio.data.Busy
import org.seltelin.consultorio.data.ManualBlock
import org.seltelin.consultorio.data.Profile
import org.seltelin.consultorio.data.Repo

internal suspend fun removeManualBlock(
    profile: Profile,
    block: ManualBlock,
    busy: MutableState<Busy>
) {
    val updated = busy.value.manual - block
    // A failed save is swallowed, and the reload below still runs, so busy shows whatever was
    // stored.
    runCatching { Repo.saveManual(profile.id, updated) }
    busy.value = Repo.loadBusy(profile.id)
}
