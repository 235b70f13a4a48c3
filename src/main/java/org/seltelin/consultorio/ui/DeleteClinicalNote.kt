package org.seltelin.consultorio.ui

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CancellationException
import org.seltelin.consultorio.data.ClinicalNote
import org.seltelin.consultorio.data.Repo

// Reloads the list whether or not the deletion succeeded.
private suspend fun deleteClinicalNote(ctx: Context, note: ClinicalNote, reload: MutableState<Int>) {
    // A failed delete shows a message; cancellation is passed on.
    runCatching { Repo.deleteClinicalNote(note.id) }.onFailure {
        if (it is CancellationException) throw it
        Toast.makeText(ctx, "No se pudo borrar la nota.", Toast.LENGTH_LONG).show()
    }; reload.value++
}
