package org.seltelin.consultorio.data

import com.google.firebase.Timestamp
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.Query
import java.time.Instant
import java.util.Date
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.tasks.await

object Repo {

    // ── Consultorio: enlace de llamada · cobro · notas clínicas · ajustes ──────

    /** Guarda el enlace de videollamada de una cita y lo difunde al calendario. */
    suspend fun setCallLink(a: Appt, link: String, platform: String) {
        getDb().collection("appointments").document(a.id).update(
            mapOf("callLink" to link, "callPlatform" to platform.take(30),
                "updatedAt" to FieldValue.serverTimestamp())
        ).await()
        // Si la cita ya está confirmada, se envía un aviso.
        if (a.status == "confirmed") org.seltelin.consultorio.work.Push.notify("call", a.id)
        // The link is already saved at this point, so a failed feed sync is swallowed rather than
        // failing the whole call.
        runCatching { syncFeed(a.profileId) }
    }

    /** Marca una cita como cobrada (o revierte el cobro), con el monto. */
    suspend fun setPaid(a: Appt, paid: Boolean, method: String, amount: Long) {
        getDb().collection("appointments").document(a.id).update(
            mapOf("paid" to paid, "paidMethod" to method.take(30),
                "paidAmount" to amount.coerceIn(0, 1_000_000),
                "updatedAt" to FieldValue.serverTimestamp())
        ).await()
    }

    /** Notas clínicas de un paciente, las más recientes primero. */
    suspend fun clinicalNotes(profileId: String, patientKey: String): List<ClinicalNote> =
        getDb().collection("clinicalNotes")
            .whereEqualTo("profileId", profileId)
            .whereEqualTo("patientKey", patientKey)
            .get().await()
            .documents.map {
                ClinicalNote(
                    id = it.id, apptId = it.getString("apptId") ?: "",
                    text = it.getString("text") ?: "",
                    createdAt = it.getTimestamp("createdAt")?.toDate()?.toInstant(),
                )
            }
            .sortedByDescending { it.createdAt }

    suspend fun addClinicalNote(a: Appt, text: String) {
        getDb().collection("clinicalNotes").add(
            mapOf(
                "profileId" to a.profileId,
                "patientKey" to a.patientKey,
                "patientName" to a.patientName.take(120),
                "apptId" to a.id,
                "text" to text.trim().take(4000),
                "createdAt" to FieldValue.serverTimestamp(),
            )
        ).await()
    }

    suspend fun deleteClinicalNote(id: String) {
        getDb().collection("clinicalNotes").document(id).delete().await()
    }

    /** Activa o desactiva la recepción de reservas del perfil. */
    suspend fun setAcceptsBookings(profileId: String, on: Boolean) {
        getDb().collection("professionalProfiles").document(profileId).update(
            mapOf("acceptsBookings" to on, "updatedAt" to FieldValue.serverTimestamp())
        ).await()
    }

    // ── Mensajes privados con cada paciente ────────────────────────────────────
    // Subcolección `appointments/{id}/messages`.

    fun messages(apptId: String): Flow<List<Msg>> = callbackFlow {
        val reg = getDb().collection("appointments").document(apptId).collection("messages")
            .orderBy("createdAt", Query.Direction.ASCENDING)
            .addSnapshotListener { snap, _ ->
                val list = snap?.documents?.map {
                    Msg(
                        id = it.id,
                        role = it.getString("role") ?: "patient",
                        text = it.getString("text") ?: "",
                        createdAt = it.getTimestamp("createdAt")?.toDate()?.toInstant(),
                    )
                } ?: emptyList()
                // A listener error arrives as a null snapshot and is sent as an empty list, not as
                // a failure of the flow.
                trySend(list)
            }
        // Removes the snapshot listener once the collector cancels, so it does not outlive the
        // flow.
        awaitClose { reg.remove() }
    }

    suspend fun sendMessage(apptId: String, text: String) {
        // Without a signed-in user nothing is sent and no push goes out.
        val uid = getAuth().currentUser?.uid ?: return
        getDb().collection("appointments").document(apptId).collection("messages").add(
            mapOf(
                "senderUid" to uid,
                "role" to "pro",
                "text" to text.trim().take(1000),
                "createdAt" to FieldValue.serverTimestamp(),
            )
        ).await()
        // Avisa del mensaje nuevo.
        org.seltelin.consultorio.work.Push.notify("message", apptId)
    }

    /**
     * Copia las citas del profesional (desde hace 30 días) al feed
     * `calendarFeeds/{token}`, con el estado y el enlace de cada sesión.
     */
    suspend fun syncFeed(profileId: String) {
        val prof = getDb().collection("professionalPrivate").document(profileId).get().await()
        // Profiles without a feed token have no feed to update.
        val token = prof.getString("feedToken") ?: return
        val pub = getDb().collection("professionalProfiles").document(profileId).get().await()
        val p = toProfile(pub)
        // 2,592,000 seconds is 30 days (30 × 86,400), so appointments that started more than 30
        // days ago are left out of the feed.
        val cutoff = Instant.now().minusSeconds(2_592_000L)
        val events = LinkedHashMap<String, Map<String, Any>>()
        for (a in appointmentsOnce(profileId)) {
            if (a.status !in listOf("pending", "confirmed", "completed")) continue
            if (a.start.isBefore(cutoff)) continue
            // The feed is a single document, so at most 380 events are kept, in the order
            // appointmentsOnce returns them; the rest are dropped.
            if (events.size >= 380) break
            val date = Date.from(a.start)
            // With no space the whole name is used; "Ana María López" gives "Ana".
            val first = a.patientName.substringBefore(' ')
            val service = a.service.ifBlank { "Consulta" }
            val where = a.location.ifBlank { if (a.online) "Consulta en línea" else "" }
            val fmt = if (a.online) "En línea" else "Presencial"
            val firstMark = if (a.firstVisit == true) " · Primera vez" else ""
            val ev = mutableMapOf<String, Any>(
                "start" to Timestamp(date),
                "minutes" to (if (a.duration > 0) a.duration else p.slotMinutes),
                "title" to "$first · $service".take(140),
                "location" to where.take(240),
                "details" to "$fmt$firstMark",
                "status" to a.status,
                "slotId" to a.slotId,
            )
            if (a.callLink.isNotBlank()) ev["link"] = a.callLink
            events[a.id] = ev
        }
        // set replaces the whole document, so appointments that were cancelled, aged past the
        // cutoff or fell beyond the cap drop out of the feed.
        getDb().collection("calendarFeeds").document(token).set(
            mapOf("profileId" to profileId, "name" to p.name.take(140),
                "slotMinutes" to p.slotMinutes, "events" to events,
                "updatedAt" to FieldValue.serverTimestamp())
        ).await()
    }
}
