package org.seltelin.consultorio.ui

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import org.seltelin.consultorio.data.Profile
import org.seltelin.consultorio.data.Repo

/**
 * The token is Compose state, so anything reading it shows the new link as soon as it is assigned.
 */
internal suspend fun createFeedLink(ctx: Context, profile: Profile, token: MutableState<String>) {
    // The current token stays if the new one can't be fetched, and the failure is shown instead
    token.value = runCatching { Repo.ensureFeedToken(profile.id, true) }
        .getOrElse { Toast.makeText(ctx, "No se pudo crear el enlace. Revisa tu conexión.", Toast.LENGTH_SHORT).show(); return }
    Toast.makeText(ctx, "Enlace nuevo creado", Toast.LENGTH_SHORT).show()
}
