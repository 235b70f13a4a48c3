/*
 * Copies the profile with the identity fields and lists read from the screen's state holders,
 * passes it to saveAndReport with both callbacks, then clears the saving flag.
 */
package org.seltelin.consultorio.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import org.seltelin.consultorio.data.Profile

/** Saves the identity fields of the profile. */
internal class EditProfileSaveTask(
    private val context: Context,
    private val modality: SnapshotStateList<String>,
    private val topics: SnapshotStateList<String>,
    private val profile: Profile,
    private val onSaved: (Profile) -> Unit,
    private val onBack: () -> Unit,
    private val name: MutableState<String>,
    private val specialty: MutableState<String>,
    private val bio: MutableState<String>,
    private val area: MutableState<String>,
    private val address: MutableState<String>,
    private val saving: MutableState<Boolean>,
) {
    /**
     * Unlike the contact task, nothing is caught here, so any exception from saveAndReport reaches
     * the caller.
     */
    suspend fun run() {
        // toList takes a snapshot of the lists, so later edits on screen don't change the saved
        // profile.
        saveAndReport(context, profile.copy(
            name = name.value, specialty = specialty.value, area = area.value,
            address = address.value,
            modality = modality.toList(), bio = bio.value,
            topics = topics.toList()
        ), onSaved, onBack)
        // Runs only if saveAndReport returns normally; a throw or cancellation leaves saving true.
        saving.value = false
    }
}
