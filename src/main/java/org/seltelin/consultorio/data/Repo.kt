/*
 * Wraps the Firestore, Firebase Auth and Credential Manager calls used on the professional's side
 * as one singleton whose only state is an in-memory photo cache. Appointment writes fan out in a
 * fixed order: the appointment document is updated, then slot claims are adjusted, Push is told,
 * and syncFeed rebuilds the calendar feed document named by the private feedToken. Busy-time data
 * (external calendar blocks, manual blocks, weekly blocks and syncedAt) lives in one
 * professionalBusy document that writeBusy rewrites whole. Because of that, each busy-time change
 * reads the current document first and passes back the parts it keeps. Text fields are mostly
 * trimmed and truncated before writing, and most follow-up steps run inside runCatching so their
 * failure doesn't undo the main write.
 */
package org.seltelin.consultorio.data

import android.content.Context
import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.tasks.await
import org.seltelin.consultorio.work.Push
import com.google.firebase.Timestamp
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.SetOptions
import java.security.SecureRandom
import java.time.Instant
import java.util.Base64
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

object Repo {
    /**
     * Read through a getter, so each use calls FirebaseFirestore.getInstance() instead of holding
     * a field; auth works the same way.
     */
    val db get() = FirebaseFirestore.getInstance()
    val auth get() = FirebaseAuth.getInstance()

    // photo lookups, cached in memory; failed lookups are cached as ""
    private val photoCache = mutableMapOf<String, String>()

    /**
     * Keys carry a p: or u: prefix so a profile id and a user uid that happen to match don't share
     * an entry. The map lives as long as the process, and uploadProfilePhoto does not update it,
     * so a changed photo keeps its old cached value here.
     */
    suspend fun proPhoto(profileId: String): String = photoCache.getOrPut("p:$profileId") {
        try { db.collection("professionalProfiles").document(profileId).get().await().getString("photoUrl") ?: "" } catch (_: Throwable) { "" }
    }

    suspend fun patientPhoto(uid: String): String = photoCache.getOrPut("u:$uid") {
        try { db.collection("userProfiles").document(uid).get().await().getString("avatarUrl") ?: "" } catch (_: Throwable) { "" }
    }

    // ----- auth -----

    suspend fun signIn(email: String, password: String) {
        // Only the email is trimmed; the password is passed exactly as typed. Wrong credentials
        // surface as the exception thrown by await.
        auth.signInWithEmailAndPassword(email.trim(), password).await()
    }

    private const val GOOGLE_WEB_CLIENT_ID = "YOUR_WEB_CLIENT_ID.apps.googleusercontent.com"

    /** Sign in with the system Google account chooser (Credential Manager → Firebase credential). */
    suspend fun signInWithGoogle(activity: Context) {
        // The option asks Credential Manager for a Google ID token issued for the configured web
        // client id, which Firebase then exchanges for a session.
        val option = GetSignInWithGoogleOption.Builder(GOOGLE_WEB_CLIENT_ID).build()
        val request = GetCredentialRequest.Builder().addCredentialOption(option).build()
        val manager = CredentialManager.create(activity)
        // Suspends while the system chooser is shown; a dismissed chooser or no usable account
        // ends here as an exception from getCredential, so nothing below runs.
        val result = manager.getCredential(activity, request)
        val credential = result.credential
        // Only a custom credential of the Google ID token type is accepted; any other credential
        // kind falls to the exception below.
        if (credential is CustomCredential && credential.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL) {
            val google = GoogleIdTokenCredential.createFrom(credential.data)
            // Only the ID token is passed; the access token argument is left null.
            val firebaseCredential = GoogleAuthProvider.getCredential(google.idToken, null)
            auth.signInWithCredential(firebaseCredential).await()
        } else {
            throw IllegalStateException("Credencial no reconocida")
        }
    }

    suspend fun resetPassword(email: String) {
        auth.sendPasswordResetEmail(email.trim()).await()
    }

    fun signOut() = Push.signOut()

    /** Find a professional profile owned by this user. */
    suspend fun findProfile(uid: String): Profile? {
        // Ownership is looked up through professionalProfileOwners, whose document id is used as
        // the profile id; only the first matching owner record is read, so a user with several
        // owner records gets one of them.
        val owners = db.collection("professionalProfileOwners")
            .whereEqualTo("ownerUid", uid).limit(1).get().await()
        val profileId = owners.documents.firstOrNull()?.id ?: return null
        val doc = db.collection("professionalProfiles").document(profileId).get().await()
        // Returns null both when no owner record exists and when the record points at a profile
        // document that does not exist.
        return if (doc.exists()) doc.toProfile() else null
    }

    // ----- appointments -----

    /** One-shot read of all appointments for a profile. */
    suspend fun appointmentsOnce(profileId: String): List<Appt> =
        db.collection("appointments").whereEqualTo("profileId", profileId).get().await()
            .documents.map { it.toAppt() }.sortedBy { it.start }

    /** Live flow of a professional's appointments. */
    fun appointments(profileId: String): Flow<List<Appt>> = callbackFlow {
        // The listener sends the whole sorted list on every snapshot, not a diff; a listener error
        // closes the flow with that error, so collectors see it as an exception.
        val reg = db.collection("appointments")
            .whereEqualTo("profileId", profileId)
            .addSnapshotListener { snap, err ->
                if (err != null) { close(err); return@addSnapshotListener }
                val list = snap?.documents?.map { it.toAppt() }?.sortedBy { it.start } ?: emptyList()
                trySend(list)
            }
        // Suspends until the collector cancels, then removes the Firestore listener so no
        // snapshots arrive after the flow ends.
        awaitClose { reg.remove() }
    }

    /** Pro cambia estado de una cita; al confirmar copia el WhatsApp del pro al doc de la cita. */
    suspend fun setStatus(appt: Appt, status: String) {
        // Al confirmar, el hueco debe estar libre o ya reclamado por este paciente; si aun no
        // existe, se reclama a su nombre.
        if (status == "confirmed" && appt.slotId.isNotBlank()) {
            // The slot document is keyed by appt.slotId, and its holderUid records which patient
            // claimed that time.
            val slotRef = db.collection("appointmentSlots").document(appt.slotId)
            val slot = slotRef.get().await()
            // Three cases: a slot held by a different patient throws before the appointment is
            // touched, so holderUid u2 against patientUid u1 leaves the status unchanged; a slot
            // held by this patient is kept; an absent slot is created for this patient.
            when {
                slot.exists() && slot.getString("holderUid") != appt.patientUid ->
                    throw IllegalStateException("Ese horario ya lo tomó otra persona.")
                slot.exists() -> { /* claim de este paciente: se conserva */ }
                else -> {
                    // Sin claim: se reclama con el dia y la hora de la cita.
                    val apptDoc = db.collection("appointments").document(appt.id).get().await()
                    // Day and time come from the stored appointment document rather than from Appt
                    // and become empty strings when missing; they are the same fields takenSlots
                    // later joins.
                    val day = apptDoc.getString("day").orEmpty()
                    val time = apptDoc.getString("time").orEmpty()
                    // The new slot gets holderUid set to this patient, which is what later lets a
                    // cancellation release it.
                    slotRef.set(
                        mapOf(
                            "profileId" to appt.profileId, "day" to day, "time" to time,
                            "holderUid" to appt.patientUid, "createdAt" to FieldValue.serverTimestamp(),
                        ),
                    ).await()
                }
            }
        }
        // Typed Any because FieldValue sentinels and strings share the map; further keys are added
        // below depending on the status.
        val upd = mutableMapOf<String, Any>(
            "status" to status, "updatedAt" to FieldValue.serverTimestamp(),
        )
        // Confirmada: contacto del pro y, si la cita es en linea sin liga, la liga de llamada del pro.
        if (status == "confirmed") {
            // A failed read of the private document becomes null, so the confirmation still goes
            // through, only without the pro's contact or call link.
            val pp = runCatching { db.collection("professionalPrivate").document(appt.profileId).get().await() }
                .getOrNull()
            pp?.getString("whatsapp")?.takeIf { it.isNotBlank() }?.let { upd["proWhatsapp"] = it }
            // An existing call link on the appointment is never replaced; the pro's default link
            // is copied only for online appointments that have none.
            if (appt.online && appt.callLink.isBlank() && pp != null) {
                pp.getString("callLink")?.takeIf { it.isNotBlank() }?.let { link ->
                    upd["callLink"] = link
                    // callPlatform comes from the private document when it is non-blank; otherwise
                    // platformOf is applied to the link.
                    upd["callPlatform"] = pp.getString("callPlatform")?.takeIf { it.isNotBlank() } ?: platformOf(link)
                }
            }
        }
        // Marca que la cancelacion vino del pro.
        if (status == "cancelled") upd["cancelledBy"] = "pro"
        // If this update throws, the exception propagates and the slot release, Push and feed sync
        // below do not run; on confirmation, the slot claim above has already been written by
        // then.
        db.collection("appointments").document(appt.id).update(upd).await()
        // Cancelada: se libera el hueco si el claim es de este paciente; una falla aqui no se propaga.
        if (status == "cancelled" && appt.slotId.isNotBlank()) {
            // Runs only after the status update succeeded, and deletes the slot only when its
            // holderUid matches this patient, so a slot another patient holds stays.
            runCatching {
                val slotRef = db.collection("appointmentSlots").document(appt.slotId)
                val slot = slotRef.get().await()
                if (slot.exists() && slot.getString("holderUid") == appt.patientUid) {
                    slotRef.delete().await()
                }
            }
        }
        // Any other status value sends no notification.
        if (status == "confirmed" || status == "cancelled") {
            Push.notify(status, appt.id)
        }
        // Refresca la agenda; una falla aqui no revierte el update ya hecho.
        runCatching { syncFeed(appt.profileId) }
    }

    // ── Consultorio: enlace de llamada · cobro · notas clínicas · ajustes ──────

    /** Guarda el enlace de videollamada de una cita y lo difunde al calendario. */
    suspend fun setCallLink(a: Appt, link: String, platform: String) {
        // Only the platform is cut to 30 characters; the link is stored as given.
        db.collection("appointments").document(a.id).update(
            mapOf("callLink" to link, "callPlatform" to platform.take(30),
                "updatedAt" to FieldValue.serverTimestamp())
        ).await()
        // Si la cita ya está confirmada, se envía un aviso.
        if (a.status == "confirmed") Push.notify("call", a.id)
        // Feed sync errors are swallowed, so the saved link stands either way.
        runCatching { syncFeed(a.profileId) }
    }

    /** Marca una cita como cobrada (o revierte el cobro), con el monto. */
    suspend fun setPaid(a: Appt, paid: Boolean, method: String, amount: Long) {
        // paidAmount is clamped to 0..1,000,000, so -50 is stored as 0 and 2,500,000 as 1,000,000;
        // method keeps its first 30 characters. No feed sync follows, and syncFeed's events carry
        // no payment fields.
        db.collection("appointments").document(a.id).update(
            mapOf("paid" to paid, "paidMethod" to method.take(30),
                "paidAmount" to amount.coerceIn(0, 1_000_000),
                "updatedAt" to FieldValue.serverTimestamp())
        ).await()
    }

    /** Notas clínicas de un paciente, las más recientes primero. */
    suspend fun clinicalNotes(profileId: String, patientKey: String): List<ClinicalNote> =
        db.collection("clinicalNotes")
            .whereEqualTo("profileId", profileId)
            .whereEqualTo("patientKey", patientKey)
            .get().await()
            .documents.map {
                // A note whose createdAt is missing gets null, and sortedByDescending then places
                // it after every dated note, because null compares lowest.
                ClinicalNote(
                    id = it.id, apptId = it.getString("apptId") ?: "",
                    text = it.getString("text") ?: "",
                    createdAt = it.getTimestamp("createdAt")?.toDate()?.toInstant(),
                )
            }
            .sortedByDescending { it.createdAt }

    suspend fun addClinicalNote(a: Appt, text: String) {
        // add generates the document id; the text is trimmed and then cut to 4000 characters, and
        // patientName to 120. patientKey and profileId are the two fields clinicalNotes filters
        // on.
        db.collection("clinicalNotes").add(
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
        // Takes only the note id; no profile filter applies.
        db.collection("clinicalNotes").document(id).delete().await()
    }

    /** Activa o desactiva la recepción de reservas del perfil. */
    suspend fun setAcceptsBookings(profileId: String, on: Boolean) {
        // update fails when the profile document does not exist instead of creating it.
        db.collection("professionalProfiles").document(profileId).update(
            mapOf("acceptsBookings" to on, "updatedAt" to FieldValue.serverTimestamp())
        ).await()
    }

    // ── Mensajes privados con cada paciente ────────────────────────────────────
    // Subcolección `appointments/{id}/messages`.

    fun messages(apptId: String): Flow<List<Msg>> = callbackFlow {
        // Ordered by createdAt on the server; Firestore leaves documents lacking that field out of
        // an ordered query. Listener errors are not checked: snap is then null and an empty list
        // is sent.
        val reg = db.collection("appointments").document(apptId).collection("messages")
            .orderBy("createdAt", Query.Direction.ASCENDING)
            .addSnapshotListener { snap, _ ->
                val list = snap?.documents?.map {
                    // role defaults to patient when absent. The ESTIMATE behavior gives a message
                    // just written locally an estimated time instead of null while its server
                    // timestamp is pending.
                    Msg(
                        id = it.id,
                        senderUid = it.getString("senderUid") ?: "",
                        role = it.getString("role") ?: "patient",
                        text = it.getString("text") ?: "",
                        at = it.getTimestamp("createdAt", DocumentSnapshot.ServerTimestampBehavior.ESTIMATE)?.toDate()?.toInstant(),
                    )
                } ?: emptyList()
                trySend(list)
            }
        awaitClose { reg.remove() }
    }

    suspend fun sendMessage(apptId: String, text: String) {
        // Without a signed-in user the call returns quietly, and nothing is sent or notified.
        val uid = auth.currentUser?.uid ?: return
        // role is fixed to pro, and the text is trimmed and then capped at 1000 characters;
        // Push.notify runs only after add has completed.
        db.collection("appointments").document(apptId).collection("messages").add(
            mapOf(
                "senderUid" to uid,
                "role" to "pro",
                "text" to text.trim().take(1000),
                "createdAt" to FieldValue.serverTimestamp(),
            )
        ).await()
        // Avisa del mensaje nuevo.
        Push.notify("message", apptId)
    }

    /**
     * Copia las citas del profesional (desde hace 30 días) al feed
     * `calendarFeeds/{token}`, con el estado y el enlace de cada sesión.
     */
    suspend fun syncFeed(profileId: String) {
        // The feed document id is the private feedToken, so without a token the method returns
        // before reading anything else; ensureFeedToken is what creates the token.
        val prof = db.collection("professionalPrivate").document(profileId).get().await()
        val token = prof.getString("feedToken") ?: return
        val pub = db.collection("professionalProfiles").document(profileId).get().await()
        val p = pub.toProfile()
        // 2,592,000 seconds is 30 days; appointments that started before that are left out.
        val cutoff = Instant.now().minusSeconds(2_592_000L)
        // Keyed by appointment id; LinkedHashMap keeps insertion order, which is start order
        // because appointmentsOnce sorts ascending.
        val events = LinkedHashMap<String, Map<String, Any>>()
        for (a in appointmentsOnce(profileId)) {
            // Only pending, confirmed and completed appointments reach the feed; cancelled and any
            // other status are skipped.
            if (a.status !in listOf("pending", "confirmed", "completed")) continue
            if (a.start.isBefore(cutoff)) continue
            // Because the list is in start order, the cap keeps the 380 earliest appointments in
            // the window and drops later ones.
            if (events.size >= 380) break
            val date = Date.from(a.start)
            // Only the first word of the patient name is used in the title; a name without spaces
            // stays whole.
            val first = a.patientName.substringBefore(' ')
            val service = a.service.ifBlank { "Consulta" }
            val where = a.location.ifBlank { if (a.online) "Consulta en línea" else "" }
            val fmt = if (a.online) "En línea" else "Presencial"
            // firstVisit is compared with true, so null and false both add nothing; details then
            // reads, for example, En línea · Primera vez or just Presencial.
            val firstMark = if (a.firstVisit == true) " · Primera vez" else ""
            // minutes falls back to the profile's slotMinutes when the appointment has no positive
            // duration; the title is capped at 140 characters and the location at 240.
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
        // set without merge replaces the whole feed document, so events left out of this pass
        // disappear from the feed.
        db.collection("calendarFeeds").document(token).set(
            mapOf("profileId" to profileId, "name" to p.name.take(140),
                "slotMinutes" to p.slotMinutes, "events" to events,
                "updatedAt" to FieldValue.serverTimestamp())
        ).await()
    }

    /**
     * toProfile runs without the existence check that findProfile makes.
     */
    suspend fun loadProfile(profileId: String): Profile =
        db.collection("professionalProfiles").document(profileId).get().await().toProfile()

    /**
     * Uses update, so the profile must already exist; schedule is written as one map and replaces
     * the stored one.
     */
    suspend fun saveProfile(p: Profile) {
        // Até 10 serviços com nome; preço ausente vira 0.
        val cleanServices = p.services.filter { it.name.isNotBlank() }.take(10)
            .map { mapOf("name" to it.name.trim().take(80), "price" to (it.price ?: 0L), "online" to it.online) }
        // priceFrom é derivado: menor preço positivo entre os serviços.
        val consultationPrices = p.services.mapNotNull { it.price }.filter { it > 0 }
        // Computed from p.services before filtering: prices 500, null, 0 and 350 give 350, and no
        // positive price gives 0.
        val derivedPriceFrom = consultationPrices.minOrNull() ?: 0L
        // minNotice is clamped to 15..2880, so 5 becomes 15 and 5000 becomes 2880; days are
        // sorted, skip keeps 40 entries, topics 8, payment methods 5 and modality 3.
        db.collection("professionalProfiles").document(p.id).update(mapOf(
            "displayName" to p.name.trim().take(140), "specialty" to p.specialty.trim().take(220),
            "area" to p.area.trim().take(180), "address" to p.address.trim().take(240),
            "modality" to p.modality.take(3), "bio" to p.bio.trim().take(1200),
            "topics" to p.topics.take(8),
            "services" to cleanServices, "priceFrom" to derivedPriceFrom,
            "acceptsBookings" to p.acceptsBookings,
            "schedule" to mapOf("days" to p.schedule.days.sorted(), "start" to p.schedule.start,
                "end" to p.schedule.end, "slotMinutes" to p.schedule.slotMinutes,
                "skip" to p.schedule.skip.take(40),
                "minNotice" to p.schedule.minNotice.coerceIn(15, 2880)),
            // Agendamento por telefone só vale com um telefone preenchido.
            "phone" to p.phone.trim().take(30),
            "acceptsPhoneBooking" to (p.acceptsPhoneBooking && p.phone.isNotBlank()),
            "paymentMethods" to p.paymentMethods.take(5), "paymentNotes" to p.paymentNotes.trim().take(200),
            "updatedAt" to FieldValue.serverTimestamp()
        )).await()
        // Mantém o feed de calendário em sincronia; falhas são ignoradas.
        runCatching { syncFeed(p.id) }
    }

    /**
     * A missing document or field yields empty strings, so callers such as ensureFeedToken test
     * isNotBlank rather than null.
     */
    suspend fun loadPrivate(profileId: String): PrivateData {
        val d = db.collection("professionalPrivate").document(profileId).get().await()
        return PrivateData(d.getString("whatsapp").orEmpty(), d.getString("callLink").orEmpty(),
            d.getString("callPlatform").orEmpty(), d.getString("feedToken").orEmpty(),
            d.getString("icsUrl").orEmpty())
    }
    /**
     * merge keeps fields not in values, so saving the whatsapp alone leaves feedToken and icsUrl
     * intact; updatedAt is added to every write.
     */
    suspend fun savePrivate(profileId: String, values: Map<String, Any>) {
        db.collection("professionalPrivate").document(profileId).set(
            values + ("updatedAt" to FieldValue.serverTimestamp()), SetOptions.merge()).await()
    }

    /**
     * Garante um token opaco para o feed de calendário. Com [rotate], gera um novo token e
     * apaga o feed associado ao token antigo. Retorna o token.
     */
    suspend fun ensureFeedToken(profileId: String, rotate: Boolean = false): String {
        // Without rotate, an existing token is returned unchanged, so repeated calls reuse it.
        val current = loadPrivate(profileId).feedToken
        if (current.isNotBlank() && !rotate) return current
        // 24 random bytes encode to 32 URL-safe Base64 characters with no padding, usable directly
        // as a document id.
        val bytes = ByteArray(24).also { SecureRandom().nextBytes(it) }
        val token = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)
        // The new token is saved first so that syncFeed reads it back and writes the new feed
        // document. The old feed is deleted after that whether or not the sync succeeded, and
        // errors in either step are swallowed.
        savePrivate(profileId, mapOf("feedToken" to token))
        runCatching { syncFeed(profileId) }
        if (current.isNotBlank() && rotate) runCatching { db.collection("calendarFeeds").document(current).delete().await() }
        return token
    }

    // ---- Horario ocupado + bloqueos manuales ------------------------

    /** Lee el doc de professionalBusy como [Busy]; vacío si el doc no existe. */
    suspend fun loadBusy(profileId: String): Busy {
        // A missing document yields the default Busy(), which the save paths then extend.
        val d = db.collection("professionalBusy").document(profileId).get().await()
        if (!d.exists()) return Busy()
        fun long(v: Any?) = (v as? Number)?.toLong()
        // blocks is a flat list of start and end millis in alternating order, as connectIcs writes
        // it; entries that aren't numbers are dropped.
        val blocks = (d.get("blocks") as? List<*>)?.mapNotNull { long(it) } ?: emptyList()
        // A manual entry without a numeric start or end is skipped; a missing label becomes empty.
        val manual = (d.get("manual") as? List<*>)?.mapNotNull { e ->
            val m = e as? Map<*, *> ?: return@mapNotNull null
            ManualBlock(long(m["start"]) ?: return@mapNotNull null, long(m["end"]) ?: return@mapNotNull null, m["label"] as? String ?: "")
        } ?: emptyList()
        // Weekly entries need a numeric day and string start and end, or they are skipped.
        val weekly = (d.get("weekly") as? List<*>)?.mapNotNull { e ->
            val m = e as? Map<*, *> ?: return@mapNotNull null
            WeeklyBlock((m["day"] as? Number)?.toInt() ?: return@mapNotNull null, m["start"] as? String ?: return@mapNotNull null, m["end"] as? String ?: return@mapNotNull null)
        } ?: emptyList()
        val syncedAt = d.getTimestamp("syncedAt")?.toDate()?.toInstant()
        return Busy(blocks, manual, weekly, syncedAt)
    }

    /** Reemplaza los bloqueos manuales. Tope de 100, solo futuros. */
    suspend fun saveManual(profileId: String, manual: List<ManualBlock>) {
        // Reads the current document so that blocks, syncedAt and weekly survive the
        // whole-document rewrite in writeBusy.
        val cur = loadBusy(profileId)
        writeBusy(profileId, cur.blocks, manual, false, cur.syncedAt, cur.weekly)
    }

    /** Reemplaza los horarios fijos semanales. Tope 150. */
    suspend fun saveWeekly(profileId: String, weekly: List<WeeklyBlock>) {
        // Same read-and-carry as saveManual, replacing only the weekly list.
        val cur = loadBusy(profileId)
        writeBusy(profileId, cur.blocks, cur.manual, false, cur.syncedAt, weekly)
    }

    /** Reescribe el doc completo de professionalBusy. Con [synced] = true, syncedAt
     *  toma la hora del servidor; si no, se conserva [keepSynced] cuando lo hay.
     *  Sin [weekly], se mantienen los horarios semanales guardados (vacío si la
     *  lectura falla). */
    private suspend fun writeBusy(
        profileId: String, blocks: List<Long>, manual: List<ManualBlock>,
        synced: Boolean, keepSynced: Instant?, weekly: List<WeeklyBlock>? = null,
    ) {
        // A failed read falls back to an empty weekly list, which the set below then writes over
        // what was stored.
        val w = weekly ?: runCatching { loadBusy(profileId).weekly }.getOrDefault(emptyList())
        // Limits: weekly 150, blocks 1200 numbers (600 start-end pairs, an even count so no pair
        // is split), and manual 100 after dropping blocks whose end is already past. A manual
        // block that ended a minute ago is removed on any later write.
        val data = mutableMapOf<String, Any>(
            "weekly" to w.take(150).map { mapOf("day" to it.day.toLong(), "start" to it.start, "end" to it.end) },
            "blocks" to blocks.take(1200),
            "manual" to manual.filter { it.end > System.currentTimeMillis() }.take(100)
                .map { mapOf("start" to it.start, "end" to it.end, "label" to it.label.take(60)) },
            "updatedAt" to FieldValue.serverTimestamp(),
        )
        // synced stamps the server time, and otherwise keepSynced is carried over; with neither,
        // syncedAt is omitted and, since set has no merge, removed from the stored document.
        when {
            synced -> data["syncedAt"] = FieldValue.serverTimestamp()
            keepSynced != null -> data["syncedAt"] = Timestamp(Date.from(keepSynced))
        }
        db.collection("professionalBusy").document(profileId).set(data).await()
    }

    /** Sesiones externas (no nativas) del perfil, ordenadas por inicio.
     *  Las entradas sin id o sin inicio se descartan. */
    suspend fun loadSessions(profileId: String): List<ExternalSession> {
        // A missing document reads as no sessions, because get returns null and the list falls
        // back to empty.
        val snapshot = db.collection("externalSessions").document(profileId).get().await()
        val rows = snapshot.get("sessions") as? List<*> ?: emptyList<Any>()
        // id and a numeric start are required; minutes defaults to 60, and done and blocks default
        // to false.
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

    /**
     * The 60-day window is 5,184,000,000 ms back from now; after sorting, takeLast keeps the 300
     * latest sessions, so the oldest are dropped first.
     */
    suspend fun saveSessions(profileId: String, sessions: List<ExternalSession>) {
        // Se conserva un historial acotado (ultimos 60 dias y 300 maximo).
        val kept = sessions
            .filter { it.start > System.currentTimeMillis() - 60L * 86_400_000L }
            .sortedBy { it.start }
            .takeLast(300)
        // minutes is widened to Long, and name and note are capped at 80 and 200 characters; set
        // replaces the whole document.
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
        // Any block with exactly this start and end is removed first, so switching on twice leaves
        // one block and switching off removes every exact match.
        val current = loadBusy(profileId)
        val manual = current.manual.filterNot { it.start == start && it.end == end }
        val next = if (on) manual + ManualBlock(start, end, "Ocupado") else manual
        writeBusy(profileId, current.blocks, next, synced = false, keepSynced = current.syncedAt, weekly = current.weekly)
    }

    /** Horarios ya ocupados del perfil, como "dia hora". */
    suspend fun takenSlots(profileId: String): Set<String> {
        // Each slot becomes day and time joined by a space, and a missing field prints as null in
        // the string; duplicates collapse in the set.
        val snap = db.collection("appointmentSlots").whereEqualTo("profileId", profileId).get().await()
        return snap.documents.map { "${it.getString("day")} ${it.getString("time")}" }.toSet()
    }

    // ---------------------------------------------------------- aplicacion

    suspend fun application(uid: String): Application? {
        // Keyed by user uid, not by profile id; null means no application document exists, and
        // missing fields become empty strings.
        val doc = db.collection("professionalApplications").document(uid).get().await()
        if (!doc.exists()) return null
        return Application(
            status = doc.getString("status") ?: "",
            reviewNotes = doc.getString("reviewNotes") ?: "",
            publicName = doc.getString("publicName") ?: "",
        )
    }

    suspend fun uploadProfilePhoto(profileId: String, base64: String, contentType: String): String {
        // Throws without a signed-in user before any write.
        val uid = auth.currentUser?.uid ?: throw IllegalStateException("Sin sesión")
        // The image is stored as Base64 text inside a Firestore document, one per user with id
        // uid_pro, so a new upload replaces the previous one.
        db.collection("publicImages").document("${uid}_pro").set(mapOf(
            "owner" to uid, "data" to base64, "contentType" to contentType,
            "updatedAt" to FieldValue.serverTimestamp(),
        )).await()
        // The v parameter is the current millis in base 36, so each upload gives a different URL
        // while the path stays the same.
        val url = "/m/${uid}_pro?v=${System.currentTimeMillis().toString(36)}"
        // The profile gets the new URL only after the image write succeeded.
        db.collection("professionalProfiles").document(profileId)
            .update(mapOf("photoUrl" to url, "updatedAt" to FieldValue.serverTimestamp())).await()
        return url
    }

    suspend fun connectIcs(profileId: String, url: String): Int {
        val body = JSONObject().put("url", url).toString()
        // The ID token is read without forcing a refresh; no user, or any failure, leaves the
        // token null, and the request still goes out.
        val token = runCatching {
            val user = auth.currentUser ?: return@runCatching null
            user.getIdToken(false)?.await()?.token
        }.getOrNull()
        // The call runs on the IO dispatcher; its result is destructured into a status code and
        // the raw body text.
        val (code, raw) = withContext(Dispatchers.IO) { fetchIcs(token, body) }
        val json = runCatching { JSONObject(raw) }.getOrNull()
        // A non-2xx status, a body that isn't JSON, or JSON without blocks all throw; the server's
        // error text is used when it is non-blank.
        if (code !in 200..299 || json == null || !json.has("blocks")) {
            throw IllegalStateException(
                json?.optString("error")?.takeIf { it.isNotBlank() } ?: "No pudimos leer ese calendario.",
            )
        }
        // Each element is a two-number array and both numbers are appended, so [[1,2],[3,4]]
        // becomes blocks 1,2,3,4 and the method returns 2.
        val arr = json.getJSONArray("blocks")
        val blocks = mutableListOf<Long>()
        for (i in 0 until arr.length()) {
            val pair = arr.getJSONArray(i)
            blocks += pair.getLong(0)
            blocks += pair.getLong(1)
        }
        // Manual blocks are kept; weekly is not passed, so writeBusy re-reads it, and synced true
        // stamps syncedAt with the server time.
        val prev = loadBusy(profileId)
        writeBusy(profileId, blocks, prev.manual, true, null)
        // icsUrl is saved only after the busy document was written, trimmed and capped at 1000
        // characters.
        savePrivate(profileId, mapOf("icsUrl" to url.trim().take(1000)))
        return arr.length()
    }

    suspend fun disconnectIcs(profileId: String) {
        val prev = loadBusy(profileId)
        // Clears the external blocks and, with synced false and no keepSynced, drops syncedAt;
        // manual and weekly blocks stay.
        writeBusy(profileId, emptyList(), prev.manual, false, null)
        savePrivate(profileId, mapOf("icsUrl" to ""))
    }

    // Live updates of the most recent message of an appointment.
    fun lastMessage(apptId: String): Flow<Msg?> = callbackFlow {
        // Descending order with limit 1 yields only the newest message; an empty collection or a
        // listener error sends null.
        val reg = db.collection("appointments").document(apptId).collection("messages")
            .orderBy("createdAt", Query.Direction.DESCENDING).limit(1)
            .addSnapshotListener { snap, _ ->
                val d = snap?.documents?.firstOrNull()
                trySend(d?.let {
                    Msg(
                        it.id,
                        it.getString("senderUid") ?: "",
                        it.getString("role") ?: "",
                        it.getString("text") ?: "",
                        it.getTimestamp("createdAt", DocumentSnapshot.ServerTimestampBehavior.ESTIMATE)?.toDate()?.toInstant(),
                    )
                })
            }
        awaitClose { reg.remove() }
    }

    /**
     * createdAt is read without ESTIMATE, so a pending server timestamp reads as null here.
     */
    suspend fun lastMessageOnce(apptId: String): Msg? {
        val snap = db.collection("appointments").document(apptId).collection("messages")
            .orderBy("createdAt", Query.Direction.DESCENDING).limit(1).get().await()
        val d = snap.documents.firstOrNull() ?: return null
        return Msg(d.id, d.getString("senderUid") ?: "", d.getString("role") ?: "", d.getString("text") ?: "", d.getTimestamp("createdAt")?.toDate()?.toInstant())
    }

    /**
     * Missing or wrongly typed fields become empty strings, and days becomes 0.
     */
    private fun toMed(m: Map<*, *>) = Med(
        (m["name"] as? String).orEmpty(),
        (m["dose"] as? String).orEmpty(),
        (m["schedule"] as? String).orEmpty(),
        (m["days"] as? Number)?.toInt() ?: 0,
        (m["notes"] as? String).orEmpty(),
    )

    /**
     * The treatment document id joins profileId and patientUid with an underscore, the same key
     * saveTreatment writes; no document returns null with an empty history.
     */
    suspend fun loadTreatment(profileId: String, patientUid: String): Pair<Treatment?, List<TreatmentVersion>> {
        val ref = db.collection("treatments").document(profileId + "_" + patientUid)
        val snap = ref.get().await()
        if (!snap.exists()) return null to emptyList()
        // version defaults to 1 when absent, while history entries default to 0.
        val treatment = Treatment(
            version = (snap.getLong("version") ?: 1L).toInt(),
            meds = (snap.get("meds") as? List<*>).orEmpty().mapNotNull { (it as? Map<*, *>)?.let { m -> toMed(m) } },
            indications = snap.getString("indications") ?: "",
            createdAt = snap.getTimestamp("createdAt")
        )
        // A failed history read still returns the current treatment, with an empty history.
        val history = runCatching {
            // History entries come newest version first.
            ref.collection("history").orderBy("version", Query.Direction.DESCENDING).get().await()
                .documents.map { d ->
                    TreatmentVersion(
                        version = (d.getLong("version") ?: 0L).toInt(),
                        meds = (d.get("meds") as? List<*>).orEmpty().mapNotNull { (it as? Map<*, *>)?.let { m -> toMed(m) } },
                        changeNote = d.getString("changeNote") ?: "",
                        at = d.getTimestamp("createdAt")?.toDate()?.toInstant()
                    )
                }
        }.getOrDefault(emptyList())
        return treatment to history
    }

    suspend fun saveTreatment(
        p: Profile,
        a: Appt,
        meds: List<Med>,
        indications: String,
        changeNote: String,
        current: Treatment?
    ) {
        // Versions count from 1: no current treatment gives 1, and current version 3 gives 4; this
        // number as text is also the history document id.
        val version = (current?.version ?: 0) + 1
        // Medications without a name are dropped, at most 20 are kept, and days is clamped to
        // 0..365.
        val medMaps = meds.filter { it.name.isNotBlank() }.take(20).map { m ->
            mapOf(
                "name" to m.name.trim().take(80),
                "dose" to m.dose.trim().take(60),
                "schedule" to m.schedule.trim().take(80),
                "days" to m.days.coerceIn(0, 365).toLong(),
                "notes" to m.notes.trim().take(160)
            )
        }
        val ref = db.collection("treatments").document(p.id + "_" + a.patientUid)
        val data = mutableMapOf<String, Any?>(
            "profileId" to p.id,
            "profileName" to p.name.take(140),
            "patientUid" to a.patientUid,
            "patientName" to a.patientName.take(120),
            "appointmentId" to a.id,
            "meds" to medMaps,
            "indications" to indications.trim().take(1500),
            "changeNote" to changeNote.trim().take(300),
            "version" to version.toLong(),
            "updatedAt" to FieldValue.serverTimestamp()
        )
        // Keep the original creation time across versions.
        data["createdAt"] = current?.createdAt ?: FieldValue.serverTimestamp()
        // Both writes go in one batch, so the current treatment and its history entry are stored
        // together or not at all; the main set has no merge and replaces every field.
        db.runBatch { b ->
            b.set(ref, data)
            val historyRef = ref.collection("history").document(version.toString())
            // A blank change note becomes Indicaciones iniciales on version 1 and stays empty on
            // later versions.
            val note = changeNote.trim()
            b.set(
                historyRef,
                mapOf(
                    "version" to version.toLong(),
                    "meds" to medMaps,
                    "indications" to indications.trim().take(1500),
                    "changeNote" to (if (note.isBlank()) (if (version == 1) "Indicaciones iniciales" else "") else note).take(300),
                    "profileName" to p.name.take(140),
                    "createdAt" to FieldValue.serverTimestamp()
                )
            )
        }.await()
        // Notifies only after the batch committed.
        Push.notify("treatment", a.id)
    }

    suspend fun psychiatrists(excludeId: String?): List<Psychiatrist> {
        // Reads the whole professionalProfiles collection and filters on the client.
        val snap = db.collection("professionalProfiles").get().await()
        return snap.documents.mapNotNull { d ->
            val profile = d.toProfile()
            // A missing status counts as published, so profiles without the field are listed.
            val status = d.getString("status") ?: "published"
            // A null excludeId excludes nothing; results are sorted by name afterwards.
            if (status in listOf("published", "approved") && profile.isPsychiatrist && d.id != excludeId) {
                Psychiatrist(d.id, profile.name, profile.specialty, profile.area)
            } else {
                null
            }
        }.sortedBy { it.name }
    }

    suspend fun sendReferral(p: Profile, a: Appt, target: Psychiatrist?, note: String, soon: Boolean) {
        // mode is specific when a target psychiatrist is given and suggest otherwise; soon sets
        // urgency to pronto, and otherwise it is normal.
        val data = mutableMapOf<String, Any?>(
            "fromProfileId" to p.id,
            "fromName" to p.name.take(140),
            "patientUid" to a.patientUid,
            "patientName" to a.patientName.take(120),
            "appointmentId" to a.id,
            "mode" to if (target != null) "specific" else "suggest",
            "note" to note.trim().take(600),
            "urgency" to if (soon) "pronto" else "normal",
            "status" to "sent",
            "createdAt" to FieldValue.serverTimestamp(),
            "updatedAt" to FieldValue.serverTimestamp()
        )
        // Target fields are added only for a specific referral.
        if (target != null) {
            data["targetProfileId"] = target.id
            data["targetName"] = target.name.take(140)
        }
        db.collection("referrals").add(data).await()
        // Push runs only after the referral document was added.
        Push.notify("referral", a.id)
    }
}
