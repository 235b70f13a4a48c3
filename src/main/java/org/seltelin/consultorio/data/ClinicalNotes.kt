package org.seltelin.consultorio.data

import com.google.firebase.firestore.DocumentSnapshot
import java.time.Instant
import kotlinx.coroutines.tasks.await

// ---- Notas clínicas ----

/** Notas clínicas de una cita, de la más reciente a la más antigua (sin fecha al final). */
suspend fun Repo.clinicalNotes(apptId: String): List<ClinicalNote> {
    val snap = db.collection("appointments").document(apptId).collection("clinicalNotes")
        .get().await()
    return snap.documents.map { it.toClinicalNote(apptId) }
        .sortedByDescending { it.createdAt ?: Instant.EPOCH }
}

private fun DocumentSnapshot.toClinicalNote(apptId: String) =
    ClinicalNote(id, apptId, getString("text").orEmpty(), getTimestamp("createdAt")?.toDate()?.toInstant())
