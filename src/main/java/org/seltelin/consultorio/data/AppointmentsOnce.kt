/*
 * Fetches one profile's appointments a single time, filtering start by string comparison against
 * ISO-style bounds.
 */
package org.seltelin.consultorio.data

import kotlinx.coroutines.tasks.await

/** Lectura única: citas de un rango de fechas. */
suspend fun Repo.appointmentsOnce(profileId: String, fromIso: String, toIso: String): List<Appt> {
    val snap = db.collection("appointments")
        .whereEqualTo("profileId", profileId)
        .whereGreaterThanOrEqualTo("start", fromIso + "T00:00:00")
        .whereLessThanOrEqualTo("start", toIso + "T23:59:59")
        .get().await()
    return snap.documents.map { it.toAppt() }.sortedBy { it.start }
}
