package org.seltelin.consultorio.data

import java.time.Instant

/** Una cita. */
data class Appt(
    val id: String,
    val profileId: String,
    val profileName: String,
    val patientUid: String,
    val patientName: String,
    val phone: String,
    val service: String,
    val modality: String,
    val slotId: String,
    val notes: String,
    val reason: String,
    val firstVisit: Boolean?,
    val paymentMethod: String,
    val duration: Int,
    val location: String,
    val callLink: String,
    val callPlatform: String,
    val status: String,
    val cancelledBy: String,
    val start: Instant,
    val createdAt: Instant?,
    val updatedAt: Instant?,
    val preNote: String = "",
    val source: String = "",
    // cobro:
    val paid: Boolean = false,
    val paidMethod: String = "",
    val paidAmount: Long = 0,
    // asistencia:
    val attendance: String = "",
) {
    /** ¿Modalidad `'en línea'`? */
    val online: Boolean get() = modality == "en línea"

    /**
     * Llave de paciente para agrupar/identificar: el uid del paciente si hay
     * vínculo real, si no el teléfono normalizado (citas `'whatsapp'` sin
     * vincular).
     */
    val patientKey: String
        get() =
            if (patientUid != "whatsapp" && patientUid.isNotBlank()) {
                // A real uid is used as is. A blank uid or the "whatsapp" marker falls through to
                // the phone, keeping digits only, so "+52 (55) 1234-5678" and "52 55 1234 5678"
                // both give "wa:525512345678" and group together. An appointment with no digits in
                // its phone gets the bare key "wa:".
                patientUid
            } else {
                "wa:" + phone.filter { it.isDigit() }
            }

    /** ¿Cita futura pendiente o confirmada? */
    fun isUpcoming(): Boolean =
        start.isAfter(Instant.now()) && (status == "pending" || status == "confirmed")

    /**
     * La videollamada de una cita confirmada en línea está abierta ahora
     * (hasta una hora después del fin; 60 min si no hay duración).
     */
    val callOpen: Boolean
        get() =
            status == "confirmed" && online && Instant.now().isBefore(
                start.plusSeconds(((duration.takeIf { it > 0 } ?: 60) + 60) * 60L),
            )
}
