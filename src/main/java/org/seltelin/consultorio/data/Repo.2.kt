package org.seltelin.consultorio.data

import com.google.firebase.firestore.FieldValue
import kotlinx.coroutines.tasks.await
import org.seltelin.consultorio.work.Push

object Repo {

    /** Pro cambia estado de una cita; al confirmar copia el WhatsApp del pro al doc de la cita. */
    suspend fun setStatus(appt: Appt, status: String) {
        // Al confirmar, el hueco debe estar libre o ya reclamado por este paciente; si aun no
        // existe, se reclama a su nombre.
        if (status == "confirmed" && appt.slotId.isNotBlank()) {
            val slotRef = db.collection("appointmentSlots").document(appt.slotId)
            val slot = slotRef.get().await()
            when {
                // Throwing here happens before any write, so the appointment keeps its previous
                // status.
                slot.exists() && slot.getString("holderUid") != appt.patientUid ->
                    throw IllegalStateException("Ese horario ya lo tomó otra persona.")
                slot.exists() -> { /* claim de este paciente: se conserva */ }
                else -> {
                    // Sin claim: se reclama con el dia y la hora de la cita.
                    val apptRef = db.collection("appointments").document(appt.id).get().await()
                    // A missing day or time is stored as an empty string in the claim.
                    val day = apptRef.getString("day").orEmpty()
                    val time = apptRef.getString("time").orEmpty()
                    slotRef.set(
                        mapOf(
                            "profileId" to appt.profileId, "day" to day, "time" to time,
                            "holderUid" to appt.patientUid, "createdAt" to FieldValue.serverTimestamp(),
                        ),
                    ).await()
                }
            }
        }
        val upd = mutableMapOf<String, Any>(
            "status" to status, "updatedAt" to FieldValue.serverTimestamp(),
        )
        // Confirmada: contacto del pro y, si la cita es en linea sin liga, la liga de llamada del pro.
        if (status == "confirmed") {
            // A failed read yields null, and confirmation still goes ahead without proWhatsapp or
            // callLink.
            val pp = runCatching { db.collection("professionalPrivate").document(appt.profileId).get().await() }
                .getOrNull()
            pp?.getString("whatsapp")?.takeIf { it.isNotBlank() }?.let { upd["proWhatsapp"] = it }
            if (appt.online && appt.callLink.isBlank() && pp != null) {
                pp.getString("callLink")?.takeIf { it.isNotBlank() }?.let { link ->
                    upd["callLink"] = link
                    // A stored platform is used when present; a blank or missing one is inferred
                    // from the link.
                    upd["callPlatform"] = pp.getString("callPlatform")?.takeIf { it.isNotBlank() } ?: platformOf(link)
                }
            }
        }
        // Marca que la cancelacion vino del pro.
        if (status == "cancelled") upd["cancelledBy"] = "pro"
        // This runs after the slot claim, so if this update throws, the slot stays claimed for the
        // patient.
        db.collection("appointments").document(appt.id).update(upd).await()
        // Cancelada: se libera el hueco si el claim es de este paciente; una falla aqui no se propaga.
        if (status == "cancelled" && appt.slotId.isNotBlank()) {
            runCatching {
                val slotRef = db.collection("appointmentSlots").document(appt.slotId)
                val slot = slotRef.get().await()
                // Only this patient's own claim is deleted; a slot held by someone else is left as
                // is.
                if (slot.exists() && slot.getString("holderUid") == appt.patientUid) {
                    slotRef.delete().await()
                }
            }
        }
        // Other statuses update the appointment without sending a push.
        if (status == "confirmed" || status == "cancelled") {
            Push.notify(status, appt.id)
        }
        // Refresca la agenda; una falla aqui no revierte el update ya hecho.
        runCatching { syncFeed(appt.profileId) }
    }
}
