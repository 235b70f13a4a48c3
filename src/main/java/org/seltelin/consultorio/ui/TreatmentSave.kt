/*
 * Saves a treatment plan through Repo and tells the user the outcome with a toast. It returns to
 * the previous screen only when the save succeeds. The Compose state values are read once, when
 * the save starts.
 */
package org.seltelin.consultorio.ui

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import org.seltelin.consultorio.data.Appt
import org.seltelin.consultorio.data.Med
import org.seltelin.consultorio.data.Profile
import org.seltelin.consultorio.data.Repo
import org.seltelin.consultorio.data.Treatment

/** Guarda el tratamiento, avisa con un toast y vuelve atrás si se guardó; en todo caso
 *  libera el estado de guardado. */
internal suspend fun saveTreatmentAndReport(
    profile: Profile,
    appt: Appt,
    meds: SnapshotStateList<Med>,
    indications: MutableState<String>,
    change: MutableState<String>,
    current: MutableState<Treatment?>,
    ctx: Context,
    onBack: () -> Unit,
    saving: MutableState<Boolean>,
) {
    runCatching {
        // The meds list is copied with toList, so later edits to the screen's list don't reach
        // this save.
        Repo.saveTreatment(
            p = profile,
            a = appt,
            meds = meds.toList(),
            indications = indications.value,
            changeNote = change.value,
            current = current.value,
        )
    }.onSuccess {
        // substringBefore(' ') keeps the first word of the name, so "Ana Ruiz" becomes "Ana". A
        // name with no space is kept whole.
        Toast.makeText(ctx, "Indicaciones guardadas. ${appt.patientName.substringBefore(' ')} ya puede verlas.", Toast.LENGTH_LONG).show()
        onBack()
    }.onFailure {
        Toast.makeText(ctx, "No se pudo guardar. Revisa que la cita esté completada.", Toast.LENGTH_LONG).show()
    }
    // This runs after either branch, so the saving flag is cleared after a failure as well.
    saving.value = false
}
