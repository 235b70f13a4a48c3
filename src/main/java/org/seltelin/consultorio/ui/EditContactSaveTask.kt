package org.seltelin.consultorio.ui

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.CancellationException
import org.seltelin.consultorio.data.Profile
import org.seltelin.consultorio.data.Repo

/**
 * Saves the contact data: WhatsApp and call link go to the private record,
 * phone, payment methods and notes go to the profile.
 */
internal class EditContactSaveTask(
    private val profile: Profile,
    private val link: String,
    private val context: Context,
    private val payments: SnapshotStateList<String>,
    private val onSaved: (Profile) -> Unit,
    private val onBack: () -> Unit,
    private val whatsapp: MutableState<String>,
    private val platform: MutableState<String>,
    private val phone: MutableState<String>,
    private val phoneBooking: MutableState<Boolean>,
    private val notes: MutableState<String>,
    private val saving: MutableState<Boolean>,
) {
    suspend fun run() {
        var failed = false
        try {
            // Runs first, so if the private record fails the profile save below never starts.
            // WhatsApp is trimmed and cut to 30 characters.
            Repo.savePrivate(
                profile.id,
                mapOf(
                    "whatsapp" to whatsapp.value.trim().take(30),
                    "callLink" to link,
                    // Without a link, the platform is stored empty.
                    "callPlatform" to if (link.isBlank()) "" else platform.value
                )
            )
            saveAndReport(context, profile.copy(
                phone = phone.value,
                acceptsPhoneBooking = phoneBooking.value,
                paymentMethods = payments.toList(),
                paymentNotes = notes.value
            ), onSaved, onBack)
        } catch (e: CancellationException) { throw e } catch (e: Throwable) { failed = true }
        // Any other Throwable ends up here, so at most one toast is shown. Cancellation is passed
        // on and skips the rest.
        if (failed) Toast.makeText(context, "No se pudieron guardar los cambios.", Toast.LENGTH_LONG).show()
        // Reached on every outcome but cancellation.
        saving.value = false
    }
}
