// Stand-in for the data the web, the server and the patients' app would have written (accounts, the approved
// profile, bookings, a patient's message, a pending application, a psychiatrist to refer to) and for the phone's
// Google account. Appointments are placed relative to now, in the device's time zone.
package standin

import com.google.firebase.Timestamp
import com.google.firebase.auth.AuthAccounts
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId
import java.time.temporal.ChronoUnit
import java.util.Date

object Seed {
    const val PRO_UID = "Hq7ZkP2vRt9LmX4cWb8NsE1yFj3a"
    const val PRO_EMAIL = "ana.torres@example.com"
    const val PRO_PASSWORD = "Consulta.2024"
    const val PRO_NAME = "Ana Lucía Torres"
    const val PRO_GOOGLE_SUB = "104857392018475620391"
    const val PROFILE_ID = "ana-lucia-torres"

    const val PENDING_UID = "Xc5Nw8QbTy2RkV7mHd4LpZ9sGa1e"
    const val PENDING_EMAIL = "luis.mendez@example.com"
    const val PENDING_PASSWORD = "Solicitud.2024"

    const val PSYCHIATRIST_ID = "jorge-ramirez-psiquiatra"

    const val PATIENT_CARLOS = "Pc3Carlos9Ruiz4Tq7Lm2Xv8Wn5a"
    const val PATIENT_MARIA = "Pm6Maria2Fdez8Kr3Zt5Hy1Qb7Ne"
    const val PATIENT_LUCIA = "Pl9Lucia4Gmz1Vw6Sd8Jc3Rf2Yh0"

    const val APPT_PENDING = "citaPendiente01"
    const val APPT_TODAY_ONLINE = "citaHoyEnLinea01"
    const val APPT_TODAY_IN_PERSON = "citaHoyPresencial01"
    const val APPT_UPCOMING = "citaProxima01"
    const val APPT_PAST_TO_CLOSE = "citaPorCerrar01"
    const val APPT_COMPLETED = "citaCompletada01"
    const val APPT_CANCELLED = "citaCancelada01"

    const val CALL_LINK = "https://meet.google.com/abc-defg-hij"

    private const val ADDRESS = "Colima 123, consultorio 4, Roma Norte, Ciudad de México"

    /** Empties Firestore, the sign-in service and the phone's Google accounts, signed out, with no listeners. */
    fun clear() {
        // The public Firebase Android SDK has no reset() on FirebaseFirestore or FirebaseAuth, so
        // these calls work only with the classes under this stubs folder.
        FirebaseFirestore.getInstance().reset()
        FirebaseAuth.getInstance().reset()
        Device.googleAccounts.clear()
    }

    fun load() {
        clear()
        // Firebase Auth has no public AuthAccounts class. Here the two email and password accounts
        // are registered directly, and only the first is linked to a Google email.
        AuthAccounts.add(PRO_UID, PRO_EMAIL, PRO_PASSWORD, googleEmail = PRO_EMAIL)
        AuthAccounts.add(PENDING_UID, PENDING_EMAIL, PENDING_PASSWORD)
        Device.googleAccounts += GoogleAccount(PRO_EMAIL, PRO_NAME, PRO_GOOGLE_SUB)

        val db = FirebaseFirestore.getInstance()
        fun doc(path: String, data: Map<String, Any?>) {
            db.collection(path.substringBeforeLast('/')).document(path.substringAfterLast('/')).set(data)
        }
        val zone = ZoneId.systemDefault()
        val now = LocalDateTime.now()
        fun ts(t: LocalDateTime) = Timestamp(Date.from(t.atZone(zone).toInstant()))
        // n days from today, moved on to the next weekday (the schedule is Monday to Friday).
        fun workday(n: Long): LocalDate = generateSequence(now.toLocalDate().plusDays(n)) { it.plusDays(1) }
            .first { it.dayOfWeek != DayOfWeek.SATURDAY && it.dayOfWeek != DayOfWeek.SUNDAY }
        fun pastWorkday(n: Long): LocalDate = generateSequence(now.toLocalDate().minusDays(n)) { it.minusDays(1) }
            .first { it.dayOfWeek != DayOfWeek.SATURDAY && it.dayOfWeek != DayOfWeek.SUNDAY }
        // Today's sessions: the next half hour (or the current one late at night), and two hours from it.
        val half = now.truncatedTo(ChronoUnit.HOURS).plusMinutes(if (now.minute >= 30) 30 else 0)
        val todayOnline = half.plusMinutes(30).takeIf { it.toLocalDate() == now.toLocalDate() } ?: half
        val todayInPerson = todayOnline.plusHours(2).takeIf { it.toLocalDate() == now.toLocalDate() } ?: todayOnline.minusHours(2)

        doc("professionalProfileOwners/$PROFILE_ID", mapOf("ownerUid" to PRO_UID, "createdAt" to ts(now.minusDays(90))))
        doc("professionalProfiles/$PROFILE_ID", mapOf(
            "displayName" to PRO_NAME,
            "professions" to listOf("Psicología"),
            "specialty" to "Terapia cognitivo-conductual",
            "area" to "Roma Norte, CDMX",
            "address" to ADDRESS,
            "bio" to "Psicóloga clínica con 10 años de experiencia. Acompaño a adultos con ansiedad, estrés y duelo " +
                "con un enfoque cognitivo-conductual, en consultorio y en línea.",
            "topics" to listOf("Ansiedad", "Estrés", "Duelo", "Insomnio"),
            "modality" to listOf("en línea", "presencial"),
            "schedule" to mapOf("days" to listOf(1, 2, 3, 4, 5), "start" to "09:00", "end" to "18:00",
                "slotMinutes" to 50, "skip" to listOf("13:10"), "minNotice" to 120),
            "services" to listOf(
                mapOf("name" to "Sesión individual", "price" to 700, "online" to true),
                mapOf("name" to "Primera consulta", "price" to 600, "online" to false),
            ),
            "priceFrom" to 600,
            "acceptsBookings" to true,
            "phone" to "5512345678",
            "acceptsPhoneBooking" to true,
            "paymentMethods" to listOf("efectivo", "transferencia"),
            "paymentNotes" to "",
            "status" to "published",
            "createdAt" to ts(now.minusDays(90)),
            "updatedAt" to ts(now.minusDays(10)),
        ))
        doc("professionalPrivate/$PROFILE_ID", mapOf(
            "whatsapp" to "5512345678", "callLink" to CALL_LINK, "callPlatform" to "Google Meet", "updatedAt" to ts(now.minusDays(10))))

        data class Patient(val uid: String, val name: String, val phone: String)
        val carlos = Patient(PATIENT_CARLOS, "Carlos Ruiz", "5523456789")
        val maria = Patient(PATIENT_MARIA, "María Fernández", "5534567890")
        val lucia = Patient(PATIENT_LUCIA, "Lucía Gómez", "5545678901")
        val sofia = Patient("whatsapp", "Sofía Herrera", "5587654321")  // booked by WhatsApp, no patient account
        for (p in listOf(carlos, maria, lucia)) {
            doc("userProfiles/${p.uid}", mapOf("displayName" to p.name, "phone" to p.phone, "createdAt" to ts(now.minusDays(60))))
        }

        fun appt(id: String, p: Patient, at: LocalDateTime, status: String, online: Boolean, service: String,
                 source: String, extra: Map<String, Any?> = emptyMap()) {
            val day = at.toLocalDate().toString()
            val time = at.toLocalTime().truncatedTo(ChronoUnit.MINUTES).toString()
            val slotId = "${PROFILE_ID}_${day}_$time"
            doc("appointments/$id", mapOf(
                "profileId" to PROFILE_ID, "profileName" to PRO_NAME,
                "patientUid" to p.uid, "patientName" to p.name, "phone" to p.phone,
                "service" to service, "modality" to if (online) "en línea" else "presencial",
                "location" to if (online) "" else ADDRESS,
                "duration" to 50, "startAt" to ts(at), "day" to day, "time" to time, "slotId" to slotId,
                "status" to status, "paymentMethod" to "transferencia", "source" to source,
                "createdAt" to ts(minOf(at, now).minusDays(5)), "updatedAt" to ts(minOf(at, now).minusDays(3)),
            ) + extra)
            if (status == "pending" || status == "confirmed") doc("appointmentSlots/$slotId", mapOf(
                "profileId" to PROFILE_ID, "day" to day, "time" to time, "holderUid" to p.uid, "createdAt" to ts(minOf(at, now).minusDays(5))))
        }
        appt(APPT_PENDING, maria, workday(2).atTime(10, 40), "pending", false, "Primera consulta", "web", mapOf(
            "reason" to "Ansiedad en el trabajo y problemas para dormir.", "firstVisit" to true,
            "preNote" to "Prefiero empezar hablando del insomnio; llevo meses durmiendo mal.",
            "paymentMethod" to "efectivo"))
        appt(APPT_TODAY_ONLINE, carlos, todayOnline, "confirmed", true, "Sesión individual", "app", mapOf(
            "reason" to "Seguimiento de ansiedad.", "firstVisit" to false,
            "callLink" to CALL_LINK, "callPlatform" to "Google Meet"))
        appt(APPT_TODAY_IN_PERSON, sofia, todayInPerson, "confirmed", false, "Sesión individual", "whatsapp", mapOf(
            "reason" to "Duelo por la pérdida de su padre.", "paymentMethod" to "efectivo"))
        appt(APPT_UPCOMING, lucia, workday(4).atTime(LocalTime.of(12, 20)), "confirmed", true, "Sesión individual", "app", mapOf(
            "reason" to "Estrés laboral.", "firstVisit" to false, "callLink" to CALL_LINK, "callPlatform" to "Google Meet"))
        appt(APPT_PAST_TO_CLOSE, maria, pastWorkday(1).atTime(16, 30), "confirmed", false, "Sesión individual", "web", mapOf(
            "reason" to "Ansiedad.", "firstVisit" to false))
        appt(APPT_COMPLETED, carlos, pastWorkday(7).atTime(11, 30), "completed", true, "Sesión individual", "app", mapOf(
            "reason" to "Ansiedad y ataques de pánico.", "firstVisit" to true, "callLink" to CALL_LINK,
            "callPlatform" to "Google Meet", "paid" to true, "paidMethod" to "transferencia", "paidAmount" to 700))
        appt(APPT_CANCELLED, lucia, workday(3).atTime(14, 50), "cancelled", false, "Sesión individual", "web", mapOf(
            "reason" to "Estrés laboral.", "cancelledBy" to "patient"))

        db.collection("appointments").document(APPT_TODAY_ONLINE).collection("messages").add(mapOf(
            "senderUid" to PATIENT_CARLOS, "role" to "patient",
            "text" to "Hola, ¿seguimos con la sesión de hoy? Me conecto desde el enlace.",
            "createdAt" to ts(now.minusMinutes(40))))

        doc("professionalApplications/$PENDING_UID", mapOf(
            "status" to "pending", "reviewNotes" to "", "publicName" to "Luis Méndez",
            "email" to PENDING_EMAIL, "createdAt" to ts(now.minusDays(2))))

        doc("professionalProfiles/$PSYCHIATRIST_ID", mapOf(
            "displayName" to "Dr. Jorge Ramírez",
            "professions" to listOf("Psiquiatría"),
            "specialty" to "Psiquiatría de adultos",
            "area" to "Coyoacán, CDMX",
            "modality" to listOf("en línea", "presencial"),
            "acceptsBookings" to true,
            "status" to "published",
            "createdAt" to ts(now.minusDays(200)),
        ))
    }
}
