/*
 * Compresses a picked photo and uploads it for the profile. On success it sets url, hands onSaved
 * a profile copy carrying the new link, and shows a short toast. A failure in compression or
 * upload shows the error message, or a fallback text, instead.
 */
package org.seltelin.consultorio.ui

import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.compose.runtime.MutableState
import org.seltelin.consultorio.data.Profile
import org.seltelin.consultorio.data.Repo
import org.seltelin.consultorio.data.compressPhoto

// Comprime la foto elegida y la sube; al terminar guarda el enlace del perfil.
suspend fun uploadPhoto(
    ctx: Context,
    uri: Uri,
    profile: Profile,
    onSaved: (Profile) -> Unit,
    url: MutableState<String>,
    uploading: MutableState<Boolean>,
) {
    runCatching {
        val (bytes, mime) = compressPhoto(ctx, uri)
        Repo.uploadProfilePhoto(profile.id, bytes, mime)
    }.onSuccess { link ->
        url.value = link
        onSaved(profile.copy(photoUrl = link))
        Toast.makeText(ctx, "Foto actualizada", Toast.LENGTH_SHORT).show()
    }.onFailure {
        Toast.makeText(ctx, it.message ?: "No se pudo subir la foto.", Toast.LENGTH_LONG).show()
    }
    // Cleared after success or failure alike.
    uploading.value = false
}
