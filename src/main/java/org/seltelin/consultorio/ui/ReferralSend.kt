package org.seltelin.consultorio.ui

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import org.seltelin.consultorio.data.Appt
import org.seltelin.consultorio.data.Profile
import org.seltelin.consultorio.data.Psychiatrist
import org.seltelin.consultorio.data.Repo

/** Sends the referral (to the picked psychiatrist only when a specific one was chosen),
 *  shows a toast with the result, goes back on success and clears the sending flag. */
internal suspend fun sendReferralAndReport(
    profile: Profile,
    appt: Appt,
    specific: MutableState<Boolean>,
    pick: MutableState<Psychiatrist?>,
    note: MutableState<String>,
    soon: MutableState<Boolean>,
    ctx: Context,
    onBack: () -> Unit,
    sending: MutableState<Boolean>,
) {
    // Any failure from sendReferral becomes the failure toast instead of propagating.
    runCatching {
        Repo.sendReferral(
            profile, appt,
            if (specific.value) pick.value else null,
            note.value, soon.value,
        )
    }.onSuccess {
        // The first word of the name is used, e.g. "Ana López" gives "Ana". A name with no space
        // is shown whole.
        Toast.makeText(ctx, "Recomendación enviada a ${appt.patientName.substringBefore(' ')}", Toast.LENGTH_LONG).show()
        onBack()
    }.onFailure {
        Toast.makeText(ctx, "No se pudo enviar la recomendación.", Toast.LENGTH_LONG).show()
    }
    // This runs after either branch, so sending is cleared on success and failure alike.
    sending.value = false
}
