package org.seltelin.consultorio.ui

import androidx.compose.runtime.MutableState
import org.seltelin.consultorio.data.ClinicalNote
import org.seltelin.consultorio.data.Repo

// Reloads the list whether or not the deletion succeeded.
private suspend fun deleteClinicalNote(note: ClinicalNote, reload: MutableState<Int>) {
    // Repository errors are discarded, so a failed delete shows no message.
    runCatching { Repo.deleteClinicalNote(note.id) }; reload.value++
}
