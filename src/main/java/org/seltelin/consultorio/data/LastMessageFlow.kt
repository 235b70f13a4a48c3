/*
 * Watches an appointment's messages ordered newest first and limited to one, emitting that message
 * as a Msg or null when none exist; cancelling collection removes the listener.
 */
package org.seltelin.consultorio.data

import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.Query
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/** Escucha en vivo el último mensaje de una cita (null si no hay ninguno). */
fun Repo.lastMessage(apptId: String): Flow<Msg?> = callbackFlow {
    val reg = db.collection("appointments").document(apptId).collection("messages")
        .orderBy("createdAt", Query.Direction.DESCENDING).limit(1)
        .addSnapshotListener { snap, e ->
            if (e != null) close(e)
            else if (snap != null) {
                val d = snap.documents.firstOrNull()
                trySend(d?.let {
                    // Missing string fields become empty strings rather than null.
                    Msg(it.id, it.getString("senderUid") ?: "", it.getString("role") ?: "",
                        it.getString("text") ?: "", it.getTimestamp("createdAt", DocumentSnapshot.ServerTimestampBehavior.ESTIMATE)?.toDate()?.toInstant())
                })
            }
        }
    awaitClose { reg.remove() }
}
