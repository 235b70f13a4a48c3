/*
 * Holds a practitioner's profile as an immutable value whose optional text and list fields default
 * to empty, with a fixed default Schedule when none is given.
 */
package org.seltelin.consultorio.data

/**
 * isPsychiatrist is recomputed on each read by exact, case-sensitive match of two profession
 * names; as a body property it is left out of equals, hashCode, toString and copy.
 */
data class Profile(
    val id: String,
    val name: String,
    val professions: List<String>,
    val acceptsBookings: Boolean,
    val slotMinutes: Int,
    val specialty: String = "",
    val area: String = "",
    val address: String = "",
    val modality: List<String> = emptyList(),
    val bio: String = "",
    val topics: List<String> = emptyList(),
    val services: List<Service> = emptyList(),
    val schedule: Schedule = Schedule(listOf(1, 2, 3, 4, 5), "09:00", "18:00", 60),
    val phone: String = "",
    val acceptsPhoneBooking: Boolean = false,
    val paymentMethods: List<String> = emptyList(),
    val paymentNotes: String = "",
    val photoUrl: String = "",
) {
    /** Si el perfil corresponde a un psiquiatra o paidopsiquiatra. */
    val isPsychiatrist: Boolean
        get() = professions.contains("Psiquiatría") || professions.contains("Paidopsiquiatría")
}
