package org.seltelin.consultorio.data

import kotlinx.coroutines.tasks.await

/** Sesiones externas ("ocupado") del usuario, ordenadas por inicio. */
suspend fun Repo.loadSessions(uid: String): List<ExternalSession> {
    val snap = db.collection("users").document(uid).collection("externalSessions")
        .get().await()
    // Sorting is done in memory, after fetching every session.
    return snap.documents.map { it.toExternalSession() }.sortedBy { it.start }
}
