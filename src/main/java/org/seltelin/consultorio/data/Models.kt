/*
 * Turns Firestore document snapshots into the app's Appt and Profile models, filling a default for
 * each missing or mistyped field and leaving only a few values nullable. It also holds fixed
 * option lists for conditions, payment methods and medication schedules. Appointment start times
 * come from the `startAt` timestamp, or from `localStart` when that field is absent. Profile
 * parsing builds the schedule first so its slot length can be copied to the profile itself. The
 * remaining helpers produce payment labels, video-call links and phone numbers for display.
 */
package org.seltelin.consultorio.data

import com.google.firebase.firestore.DocumentSnapshot
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId

// NOTA: 14 etiquetas comunes en consulta.
val CONDITIONS = listOf(
    "Ansiedad", "Depresión", "Ataques de pánico", "Estrés", "Duelo",
    "Insomnio", "TOC", "TDAH", "Trastorno bipolar", "Autoestima",
    "Trauma", "Adicciones", "Fobias", "Burnout"
)

// NOTA: métodos de cobro (clave -> etiqueta).
val PAYMENTS = listOf(
    "efectivo" to "Efectivo", "transferencia" to "Transferencia",
    "tarjeta" to "Tarjeta", "propio" to "Método propio"
)

// NOTA: horarios sugeridos al registrar un medicamento.
val MED_SCHEDULES = listOf(
    "Cada 24 horas, en la mañana", "Cada 24 horas, en la noche", "Cada 12 horas",
    "Cada 8 horas", "Antes de dormir", "Solo si es necesario"
)

// NOTA: inicio de una cita a partir de `day`("YYYY-MM-DD") + `time`("HH:mm") en hora local.
//       Se usa cuando el doc no trae `startAt`; si no se puede interpretar, devuelve Instant.EPOCH.
private fun localStart(day: String?, time: String?): Instant = try {
    // parse con la zona del dispositivo
    LocalDateTime.parse("${day}T${time}").atZone(ZoneId.systemDefault()).toInstant()
} catch (_: Exception) {
    // A null day or time becomes the literal text "null" in the string, so parsing fails and lands
    // here as well.
    Instant.EPOCH
}

/**
 * `firstVisit`, `createdAt` and `updatedAt` stay null when the field is absent, while text fields
 * become empty. A blank patient name falls back to "Paciente".
 */
fun DocumentSnapshot.toAppt() = Appt(
    id = id,
    profileId   = getString("profileId").orEmpty(),
    profileName = getString("profileName").orEmpty(),
    patientUid  = getString("patientUid").orEmpty(),
    patientName = getString("patientName").orEmpty().ifBlank { "Paciente" },
    phone       = getString("phone").orEmpty(),
    service     = getString("service").orEmpty(),
    modality    = getString("modality").orEmpty(),
    slotId      = getString("slotId").orEmpty(),
    notes       = getString("notes").orEmpty(),
    reason        = getString("reason").orEmpty(),
    firstVisit    = getBoolean("firstVisit"),
    paymentMethod = getString("paymentMethod").orEmpty(),
    duration      = getLong("duration")?.toInt() ?: 0,
    location      = getString("location").orEmpty(),
    callLink      = getString("callLink").orEmpty(),
    callPlatform  = getString("callPlatform").orEmpty(),
    status        = getString("status").orEmpty(),
    cancelledBy   = getString("cancelledBy").orEmpty(),
    start         = getTimestamp("startAt")?.toDate()?.toInstant()
        ?: localStart(getString("day"), getString("time")),
    createdAt     = getTimestamp("createdAt")?.toDate()?.toInstant(),
    updatedAt     = getTimestamp("updatedAt")?.toDate()?.toInstant(),
    preNote     = getString("preNote").orEmpty(),
    source      = getString("source").orEmpty(),
    paid        = getBoolean("paid") ?: false,
    paidMethod  = getString("paidMethod").orEmpty(),
    paidAmount  = getLong("paidAmount") ?: 0L,
    attendance  = getString("attendance").orEmpty()
)

/**
 * Reads `professions`, `modality` and `schedule` in both list and older single-value shapes.
 */
fun DocumentSnapshot.toProfile(): Profile {
    @Suppress("UNCHECKED_CAST")
    val professions = get("professions") as? List<String> ?: emptyList()
    val legacyProfession = getString("profession").orEmpty()
    val sch = get("schedule") as? Map<*, *>
    // Only a missing or non-list `days` gives Monday–Friday as 1..5. An empty stored list stays
    // empty. Non-numeric entries are dropped, so [1, "x", 3.0] becomes [1, 3].
    val days = (sch?.get("days") as? List<*>)?.mapNotNull { (it as? Number)?.toInt() } ?: listOf(1, 2, 3, 4, 5)
    val schedule = Schedule(
        days = days,
        start = sch?.get("start") as? String ?: "09:00",
        end = sch?.get("end") as? String ?: "18:00",
        slotMinutes = (sch?.get("slotMinutes") as? Number)?.toInt() ?: 60,
        skip = (sch?.get("skip") as? List<*>)?.filterIsInstance<String>() ?: emptyList(),
        minNotice = (sch?.get("minNotice") as? Number)?.toInt() ?: 120
    )
    // A list is kept as stored. A free-text string is matched against the three known labels, and
    // unaccented "linea" also counts. So "Presencial o linea" gives ["en línea", "presencial"].
    val modalities = when (val m = get("modality")) {
        is List<*> -> m.filterIsInstance<String>()
        is String -> listOf("en línea", "presencial", "híbrida")
            .filter { m.contains(it, ignoreCase = true) || (it == "en línea" && m.contains("linea", ignoreCase = true)) }
        else -> emptyList()
    }
    // The name falls back from `displayName` to `name` to "Especialista". The legacy single
    // `profession` is used only when the `professions` list is empty.
    return Profile(
        id = id,
        name = getString("displayName") ?: getString("name") ?: "Especialista",
        professions = professions.ifEmpty { listOfNotNull(legacyProfession.takeIf { it.isNotBlank() }) },
        acceptsBookings = getBoolean("acceptsBookings") ?: false,
        slotMinutes = schedule.slotMinutes,
        specialty = getString("specialty").orEmpty(),
        area = getString("area") ?: getString("city") ?: "",
        address = getString("address").orEmpty(),
        modality = modalities,
        bio = getString("bio").orEmpty(),
        topics = (get("topics") as? List<*>)?.filterIsInstance<String>() ?: emptyList(),
        services = (get("services") as? List<*>)?.mapNotNull {
            // Entries that are not maps are skipped rather than failing the whole list.
            val s = it as? Map<*, *> ?: return@mapNotNull null
            // The price stays null when missing or non-numeric, unlike the name and online flag,
            // which get defaults.
            Service(s["name"] as? String ?: "", (s["price"] as? Number)?.toLong(), s["online"] as? Boolean ?: false)
        } ?: emptyList(),
        schedule = schedule,
        phone = getString("phone").orEmpty(),
        acceptsPhoneBooking = getBoolean("acceptsPhoneBooking") ?: false,
        paymentMethods = (get("paymentMethods") as? List<*>)?.filterIsInstance<String>() ?: emptyList(),
        paymentNotes = getString("paymentNotes").orEmpty(),
        photoUrl = getString("photoUrl").orEmpty()
    )
}

// Etiqueta legible de un método de pago; las claves desconocidas se devuelven tal cual.
fun paymentLabel(v: String) = when (v) {
    "efectivo" -> "Efectivo"; "transferencia" -> "Transferencia"
    "tarjeta" -> "Tarjeta"
    "propio" -> "Método del especialista"
    else -> v
}

// NOTA: clasifica una URL de videollamada por su destino para mostrar la plataforma.
//       No restringe nada: lo que no se reconoce queda como "Otra".
fun platformOf(url: String): String {
    // Lowercasing makes every check case-insensitive. The first matching branch wins, so the order
    // of the checks decides overlaps.
    val u = url.lowercase()
    return when {
        "meet.google" in u -> "Google Meet"
        "zoom." in u -> "Zoom"
        "whatsapp" in u || "wa.me" in u -> "WhatsApp"
        "discord" in u -> "Discord"
        "teams." in u -> "Microsoft Teams"
        else -> "Otra"
    }
}

// NOTA: normaliza el enlace de videollamada a https:// (añade el esquema si falta y cambia
//       http:// por https://). Devuelve null si queda vacío, contiene espacios o excede 300.
fun cleanCallLink(raw: String): String? {
    val s = raw.trim(); if (s.isEmpty()) return null
    val u = if (s.startsWith("http://", true) || s.startsWith("https://", true)) s else "https://$s"
    val norm = u.replaceFirst(Regex("^http://", RegexOption.IGNORE_CASE), "https://")
    // The whole link must be non-whitespace after the scheme, so any inner space rejects it.
    if (!Regex("^https://\\S+$").matches(norm)) return null
    if (norm.length > 300) return null
    return norm
}
fun waNumber(phone: String): String {
    // Keeps digits only, so "(55) 1234-5678" gives "5512345678".
    val d = phone.filter { it.isDigit() }
    // Exactly ten digits get "52" prepended, giving "525512345678". Any other length is returned
    // unchanged.
    return if (d.length == 10) "52$d" else d
}
