package org.seltelin.consultorio.ui

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import org.seltelin.consultorio.data.Busy
import org.seltelin.consultorio.data.ManualBlock
import org.seltelin.consultorio.data.Profile
import org.seltelin.consultorio.data.Repo

internal suspend fun removeManualBlock(
    ctx: Context,
    profile: Profile,
    block: ManualBlock,
    busy: MutableState<Busy>
) {
    val updated = busy.value.manual - block
    // A failed save is shown, and the reload below still runs, so busy shows whatever was
    // stored.
    runCatching { Repo.saveManual(profile.id, updated) }
        .onFailure { Toast.makeText(ctx, "No se pudo quitar el bloqueo. Revisa tu conexión.", Toast.LENGTH_LONG).show() }
    // A failed reload keeps the blocks shown and is not thrown.
    runCatching { busy.value = Repo.loadBusy(profile.id) }
}
