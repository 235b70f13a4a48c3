package org.seltelin.consultorio.data

import com.google.firebase.firestore.Query
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext
import org.json.JSONObject

object Repo {
    suspend fun connectIcs(profileId: String, url: String): Int {
        val body = JSONObject().put("url", url).toString()
        // Any failure getting the ID token, or no signed-in user, leaves token null, and the
        // request is still sent without it.
        val token = runCatching {
            val user = auth.currentUser ?: return@runCatching null
            user.getIdToken(false)?.await()?.token
        }.getOrNull()
        val (code, raw) = withContext(Dispatchers.IO) { fetchIcs(token, body) }
        val json = runCatching { JSONObject(raw) }.getOrNull()
        // A non-2xx status, a body that is not JSON, or JSON without "blocks" all fail. The
        // server's "error" text is shown when present and not blank.
        if (code !in 200..299 || json == null || !json.has("blocks")) {
            throw IllegalStateException(
                json?.optString("error")?.takeIf { it.isNotBlank() } ?: "No pudimos leer ese calendario.",
            )
        }
        val arr = json.getJSONArray("blocks")
        val blocks = mutableListOf<Long>()
        // Each block is a two-element array whose values are appended in order, so 3 pairs give 6
        // longs.
        for (i in 0 until arr.length()) {
            val pair = arr.getJSONArray(i)
            blocks += pair.getLong(0)
            blocks += pair.getLong(1)
        }
        // Previous manual entries are passed through so that replacing the calendar blocks keeps
        // them.
        val prev = loadBusy(profileId)
        writeBusy(profileId, blocks, prev.manual, true, null)
        savePrivate(profileId, mapOf("icsUrl" to url.trim().take(1000)))
        // Counts pairs, not longs.
        return arr.length()
    }

    suspend fun disconnectIcs(profileId: String) {
        val prev = loadBusy(profileId)
        writeBusy(profileId, emptyList(), prev.manual, false, null)
        savePrivate(profileId, mapOf("icsUrl" to ""))
    }

    // Live updates of the most recent message of an appointment.
    fun lastMessage(apptId: String): Flow<Msg?> = callbackFlow {
        val reg = db.collection("appointments").document(apptId).collection("messages")
            .orderBy("createdAt", Query.Direction.DESCENDING).limit(1)
            .addSnapshotListener { snap, _ ->
                val d = snap?.documents?.firstOrNull()
                // Sends null when there are no messages or the snapshot is null.
                trySend(d?.let {
                    Msg(
                        it.id,
                        it.getString("senderUid") ?: "",
                        it.getString("role") ?: "",
                        it.getString("text") ?: "",
                        it.getTimestamp("createdAt")?.toDate()?.toInstant(),
                    )
                })
            }
        // Removes the listener when the collector cancels.
        awaitClose { reg.remove() }
    }

    suspend fun lastMessageOnce(apptId: String): Msg? {
        val snap = db.collection("appointments").document(apptId).collection("messages")
            .orderBy("createdAt", Query.Direction.DESCENDING).limit(1).get().await()
        val d = snap.documents.firstOrNull() ?: return null
        return Msg(d.id, d.getString("senderUid") ?: "", d.getString("role") ?: "", d.getString("text") ?: "", d.getTimestamp("createdAt")?.toDate()?.toInstant())
    }

    /**
     * Missing or mistyped fields become empty strings, and days becomes 0.
     */
    private fun toMed(m: Map<*, *>) = Med(
        (m["name"] as? String).orEmpty(),
        (m["dose"] as? String).orEmpty(),
        (m["schedule"] as? String).orEmpty(),
        (m["days"] as? Number)?.toInt() ?: 0,
        (m["notes"] as? String).orEmpty(),
    )
}
