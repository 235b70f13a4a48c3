package org.seltelin.consultorio.data

import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import java.time.Instant
import kotlinx.coroutines.tasks.await
import org.seltelin.consultorio.work.Push

object Repo {
    private var _db: FirebaseFirestore? = null
    /**
     * The Firestore instance is fetched on first use and then cached in _db.
     */
    private val db: FirebaseFirestore
        get() = _db ?: FirebaseFirestore.getInstance().also { _db = it }

    data class PhoneLookup(
        val userId: String?,
        val role: String?,
        val phone: String,
        val registrationClosed: Boolean
    )

    suspend fun loadTreatment(profileId: String, patientUid: String): Pair<Treatment?, List<TreatmentVersion>> {
        /**
         * One treatment document per profile and patient pair, keyed "profileId_patientUid";
         * saveTreatment writes the same key.
         */
        val ref = db.collection("treatments").document(profileId + "_" + patientUid)
        val snap = ref.get().await()
        /**
         * A missing document gives no treatment and an empty history, without reading the history
         * subcollection.
         */
        if (!snap.exists()) return null to emptyList()
        /**
         * A missing version counts as 1. Med entries that are not maps, or that toMed maps to
         * null, are dropped.
         */
        val treatment = Treatment(
            version = (snap.getLong("version") ?: 1L).toInt(),
            meds = (snap.get("meds") as? List<*>).orEmpty().mapNotNull { (it as? Map<*, *>)?.toMed() },
            indications = snap.getString("indications") ?: "",
            createdAt = snap.getTimestamp("createdAt")
        )
        // A failed history read still returns the current treatment, with an empty history.
        val history = runCatching {
            // History comes newest first, since versions are sorted descending.
            ref.collection("history").orderBy("version", Query.Direction.DESCENDING).get().await()
                .documents.map { d ->
                    TreatmentVersion(
                        version = (d.getLong("version") ?: 0L).toInt(),
                        meds = (d.get("meds") as? List<*>).orEmpty().mapNotNull { (it as? Map<*, *>)?.toMed() },
                        changeNote = d.getString("changeNote") ?: "",
                        createdAt = d.getTimestamp("createdAt")?.toDate()?.toInstant()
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
        // The version after current's, or 1 when there is none: current version 3 saves as 4.
        val version = (current?.version ?: 0) + 1
        // Blank-named meds are dropped before the cap, so up to 20 named meds are kept. Days are
        // clamped, so 400 becomes 365 and -2 becomes 0.
        val medMaps = meds.filter { it.name.isNotBlank() }.take(20).map { m ->
            mapOf(
                "name" to m.name.trim().take(80),
                "dose" to m.dose.trim().take(60),
                "schedule" to m.schedule.trim().take(80),
                "days" to m.days.coerceIn(0, 365).toLong(),
                "notes" to m.notes.trim().take(160)
            )
        }
        // This must match the key loadTreatment reads.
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
        // The batch commits the treatment and its history entry together, or neither.
        db.runBatch { b ->
            b.set(ref, data)
            // History entries are keyed by version number, so two saves built from the same
            // current write to the same history document.
            val historyRef = ref.collection("history").document(version.toString())
            val note = changeNote.trim()
            // A blank note on version 1 gets a default text. Later blank notes stay empty in
            // history, and the main document always keeps the trimmed note as given.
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
        // This runs only after await returns; a failed commit throws before any push is sent.
        Push.notify("treatment", a.id)
    }

    suspend fun psychiatrists(excludeId: String?): List<Psychiatrist> {
        // The whole collection is read and filtered on the client.
        val snap = db.collection("professionalProfiles").get().await()
        return snap.documents.mapNotNull { d ->
            val profile = d.toProfile()
            // A profile without a status counts as published.
            val status = d.getString("status") ?: "published"
            // A null excludeId excludes no one, since document ids are never null.
            if (status in listOf("published", "approved") && profile.isPsychiatrist && d.id != excludeId) {
                Psychiatrist(d.id, profile.name, profile.specialty, profile.area)
            } else {
                null
            }
        }.sortedBy { it.name }
    }

    /**
     * With no target the referral goes out in "suggest" mode and has no target fields.
     */
    suspend fun sendReferral(p: Profile, a: Appt, target: Psychiatrist?, note: String, soon: Boolean) {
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
        if (target != null) {
            data["targetProfileId"] = target.id
            data["targetName"] = target.name.take(140)
        }
        // add gives each referral a new generated id, so repeated calls create separate referrals.
        db.collection("referrals").add(data).await()
        // Sent only after the referral is stored.
        Push.notify("referral", a.id)
    }

}

/** Cita de un paciente en la cola de revisión clínica global. */
data class PendingTreatmentReview(
    val appointmentId: String,
    val patientUid: String,
    val patientId: String?,
    val patientName: String?,
    val patientEmail: String,
    val profileId: String,
    val profileName: String,
    val appointmentTime: Instant?,
    val consentAt: Instant?,
    val lastConsentAt: Instant?,
    val reviewed: Boolean,
    val hasTreatment: Boolean
)

data class Profile(
    val id: String,
    val userId: String,
    val type: String,
    val name: String,
    val specialty: String?,
    val area: String?,
    val location: String?,
    val phone: String,
    val whatsapp: String?,
    val details: String,
    val ownerEmail: String,
    val status: String,
    val isPsychiatrist: Boolean,
    val practice: String,
    val price: String,
    val rating: Int
)

data class Appt(
    val id: String,
    val profileId: String,
    val patientName: String,
    val patientContact: String,
    val patientEmail: String,
    val patientUid: String,
    val status: String,
    val consentAt: Instant?,
    val startAt: Instant?,
    val meetUrl: String?,
    val meetTokenHash: String?,
    val newPatient: Boolean = false,
    /** Indica que la cita fue un borrador (propuesta). */
    val wasProposal: Boolean = false
)

data class Drill(
    val id: String,
    val profileId: String,
    val patientId: String?,
    val patientName: String?,
    val patientEmail: String,
    val status: String,
    val reason: String,
    val requestedAt: Instant?,
    val device: String,
    val verifyHash: String?,
    val verifiedAt: com.google.firebase.Timestamp?,
    val approvedAt: com.google.firebase.Timestamp?,
    val template: String
)

data class ContactLog(
    val id: String,
    val profileId: String,
    val patientUid: String,
    val patientId: String?,
    val appointmentId: String?,
    val type: String,
    val description: String,
    val createdAt: Instant?,
    val recordedBy: String
)

data class AppointmentWithLog(val appt: Appt, val latestLog: ContactLog?)

data class Med(
    val name: String,
    val dose: String,
    val schedule: String,
    val days: Int,
    val notes: String,
    /** Médico que recetó cada medicamento. */
    val prescriber: String = "",
    val prescriberId: String = ""
)

/**
 * createdAt stays a Timestamp so saveTreatment can write it back unchanged and keep the first
 * creation time.
 */
data class Treatment(
    val version: Int,
    val meds: List<Med>,
    val indications: String,
    val createdAt: com.google.firebase.Timestamp?
)
/**
 * The Timestamp is converted to an Instant when read. It is null when the field is missing.
 */
data class TreatmentVersion(val version: Int, val meds: List<Med>, val changeNote: String, val createdAt: Instant?)

data class FinQuarter(
    val year: Int,
    val q: Int,
    val profiles: List<Pair<String, Double>>,
    val total: Double
)

data class Vacation(val id: String, val profileId: String, val name: String, val from: String, val to: String, val note: String)
data class Quick(val id: String, val ownerId: String, val title: String, val text: String)

data class FinEntry(
    val id: String,
    val profileId: String,
    val patientName: String,
    val patientId: String?,
    val visitDate: java.time.LocalDate,
    val type: String,
    val amount: String,
    val createdAt: com.google.firebase.Timestamp?,
    // Registro manual: precio acordado y si ya fue cobrado.
    val agreed: String = "",
    val collected: Boolean = false,
    val collectedDate: java.time.LocalDate? = null,
    val hasReceipt: Boolean = false,
    val controlNumber: Int = 0,
    val controlStatus: String = "active",
    val controlId: String = "",
    val sessionId: String? = null,
    val payCurrency: String = "USD",
    val usdRate: Double = 0.0
)
data class FinControl(val number: Int, val status: String)
data class FinPatient(val key: String, val name: String, val hasCedula: Boolean)
data class PayEntry(val id: String, val profileId: String, val sessionId: String?, val amount: String, val currency: String, val method: String, val paymentDate: java.time.LocalDate, val reference: String, val notes: String)
data class Investment(val id: String, val title: String, val category: String, val usd: String, val btc: String, val purchaseDate: java.time.LocalDate, val quantity: String)
data class InvestmentSale(val id: String, val investmentId: String, val sellQty: String, val amount: String, val currency: String, val method: String, val destination: String, val date: java.time.LocalDate, val notes: String)
data class BillingCharge(val id: String, val profileId: String, val type: String, val provider: String, val description: String, val amount: String, val chargeDate: java.time.LocalDate)
data class SubPayment(val id: String, val deviceId: String, val deviceName: String, val amount: String, val currency: String, val method: String, val paymentDate: java.time.LocalDate, val periodMonth: java.time.LocalDate?, val reference: String, val notes: String)
data class Psychiatrist(val id: String, val name: String, val specialty: String?, val area: String?)

data class Referral(
    val id: String,
    val fromProfileId: String,
    val targetProfileId: String?,
    val patientUid: String,
    val patientId: String?,
    val patientName: String,
    val appointmentId: String,
    val mode: String,
    val note: String,
    val urgency: String,
    val status: String,
    val createdAt: com.google.firebase.Timestamp?
)
