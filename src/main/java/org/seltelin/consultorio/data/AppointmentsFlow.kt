/*
 * Turns a Firestore snapshot listener into a Flow that emits the whole start-sorted appointment
 * list on every change.
 */
package org.seltelin.consultorio.data

import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/** Escucha en vivo las citas de un perfil, ordenadas por inicio. */
fun Repo.appointments(profileId: String): Flow<List<Appt>> = callbackFlow {
    val reg = db.collection("appointments")
        .whereEqualTo("profileId", profileId)
        .addSnapshotListener { snap, e ->
            if (e != null) close(e)
            else if (snap != null) trySend(snap.documents.map { it.toAppt() }.sortedBy { it.start })
        }
    // Suspends until the collector cancels, then detaches the listener so snapshots stop arriving.
    awaitClose { reg.remove() }
}
