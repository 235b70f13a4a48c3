package org.seltelin.consultorio.ui

import org.seltelin.consultorio.data.Appt
import org.seltelin.consultorio.data.ExternalSession

// Una fila unificada de la agenda: cita, sesión externa u otra franja de tiempo.
sealed interface Entry {
    /**
     * Epoch milliseconds, so every entry kind sorts on one time scale.
     */
    val at: Long

    data class Appointment(val a: Appt) : Entry { override val at = a.start.toEpochMilli() }

    data class External(val s: ExternalSession) : Entry { override val at = s.start }

    /**
     * A slot carries its own start and end.
     */
    data class Slot(val t: String, override val at: Long, val end: Long, val state: String) : Entry
}
