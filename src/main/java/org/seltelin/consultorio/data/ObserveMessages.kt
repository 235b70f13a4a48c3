/*
 * Streams one appointment's chat messages to the producer, ordered by createdAt ascending. Each
 * Firestore snapshot sends the whole mapped list, not just changes, until the channel closes.
 */
package org.seltelin.consultorio.data

import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.Query
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

/** Observa o chat de uma consulta em tempo real. */
internal suspend fun ProducerScope<List<Msg>>.observeMessages(aid: String) {
    val reg = Repo.db.collection("appointments").document(aid).collection("messages")
        .orderBy("createdAt", Query.Direction.ASCENDING)
        .addSnapshotListener { snap, e ->
            if (e != null) { close(e); return@addSnapshotListener }
            if (snap == null) return@addSnapshotListener
            trySend(snap.documents.map {
                // Missing fields become empty strings, and pending server timestamps use a local
                // estimate instead of null.
                Msg(it.id, it.getString("senderUid") ?: "", it.getString("role") ?: "",
                    it.getString("text") ?: "", it.getTimestamp("createdAt", DocumentSnapshot.ServerTimestampBehavior.ESTIMATE)?.toDate()?.toInstant())
            })
        }
    // Suspends until the channel closes, then detaches the Firestore listener.
    awaitClose { reg.remove() }
}
