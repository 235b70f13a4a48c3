package org.seltelin.consultorio.data

import com.google.firebase.firestore.FieldValue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext
import org.seltelin.consultorio.BuildConfig

object Repo {

    /** Sesiones externas (no nativas) del perfil, ordenadas por inicio.
     *  Las entradas sin id o sin inicio se descartan. */
    suspend fun loadSessions(profileId: String): List<ExternalSession> {
        val snapshot = db.collection("externalSessions").document(profileId).get().await()
        val rows = snapshot.get("sessions") as? List<*> ?: emptyList<Any>()
        return rows.mapNotNull { item ->
            val map = item as? Map<*, *> ?: return@mapNotNull null
            ExternalSession(
                id = map["id"] as? String ?: return@mapNotNull null,
                start = (map["start"] as? Number)?.toLong() ?: return@mapNotNull null,
                minutes = (map["minutes"] as? Number)?.toInt() ?: 60,
                name = map["name"] as? String ?: "",
                note = map["note"] as? String ?: "",
                done = map["done"] as? Boolean ?: false,
                blocks = map["blocks"] as? Boolean ?: false,
            )
        }.sortedBy { it.start }
    }

    suspend fun saveSessions(profileId: String, sessions: List<ExternalSession>) {
        // Se conserva un historial acotado (ultimos 60 dias y 300 maximo).
        val kept = sessions
            .filter { it.start > System.currentTimeMillis() - 60L * 86_400_000L }
            .sortedBy { it.start }
            .takeLast(300)
        // set replaces the whole document, so any session not in the list is deleted. Names are
        // cut to 80 characters and notes to 200.
        db.collection("externalSessions").document(profileId).set(mapOf(
            "sessions" to kept.map { mapOf(
                "id" to it.id, "start" to it.start, "minutes" to it.minutes.toLong(),
                "name" to it.name.take(80), "note" to it.note.take(200),
                "done" to it.done, "blocks" to it.blocks,
            ) },
            "updatedAt" to FieldValue.serverTimestamp(),
        )).await()
    }

    /** Bloqueo manual de una hora puntual (marcar ocupado / desbloquear). */
    suspend fun setSlotBlocked(profileId: String, start: Long, end: Long, on: Boolean) {
        val current = loadBusy(profileId)
        // The matching block is removed first, so blocking twice doesn't duplicate it, and
        // unblocking a slot that isn't blocked changes nothing.
        val manual = current.manual.filterNot { it.start == start && it.end == end }
        val next = if (on) manual + ManualBlock(start, end, "Ocupado") else manual
        writeBusy(profileId, current.blocks, next, synced = false, keepSynced = current.syncedAt, weekly = current.weekly)
    }

    /** Horarios ya ocupados del perfil, como "dia hora". */
    suspend fun takenSlots(profileId: String): Set<String> {
        val snap = db.collection("appointmentSlots").whereEqualTo("profileId", profileId).get().await()
        return snap.documents.map { "${it.getString("day")} ${it.getString("time")}" }.toSet()
    }

    // ---------------------------------------------------------- aplicacion

    suspend fun application(uid: String): Application? {
        val doc = db.collection("professionalApplications").document(uid).get().await()
        if (!doc.exists()) return null
        return Application(
            status = doc.getString("status") ?: "",
            reviewNotes = doc.getString("reviewNotes") ?: "",
            publicName = doc.getString("publicName") ?: "",
        )
    }

    // ---------------------------------------------------------- aplicacion

    suspend fun latestApp(): AppUpdate? = withContext(Dispatchers.IO) {
        try {
            val txt = java.net.URL(BuildConfig.PLATFORM_URL + "/m/release.json").readText()
            val obj = org.json.JSONObject(txt)
            val code = obj.optInt("versionCode", 0)
            // A missing versionCode reads as 0, so only a strictly newer build counts as an
            // update.
            if (code <= BuildConfig.VERSION_CODE) null
            else AppUpdate(code, obj.optString("versionName"), obj.optString("notes"),
                obj.optString("apkUrl"), obj.optLong("size"))
        } catch (_: Exception) { null }
    }

    suspend fun uploadProfilePhoto(profileId: String, base64: String, contentType: String): String {
        // This throws before anything is written when no user is signed in.
        val uid = auth.currentUser?.uid ?: throw IllegalStateException("Sin sesión")
        // There is one image document per user, and each upload overwrites it.
        db.collection("publicImages").document("${uid}_pro").set(mapOf(
            "owner" to uid, "data" to base64, "contentType" to contentType,
            "updatedAt" to com.google.firebase.firestore.FieldValue.serverTimestamp(),
        )).await()
        // The base-36 millisecond suffix gives each upload a different URL.
        val url = "/m/${uid}_pro?v=${System.currentTimeMillis().toString(36)}"
        db.collection("professionalProfiles").document(profileId)
            .update(mapOf("photoUrl" to url, "updatedAt" to com.google.firebase.firestore.FieldValue.serverTimestamp())).await()
        return url
    }

}
