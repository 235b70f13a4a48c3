// Stand-in for the practice's web backend (clinic.example, consultorio.example and consultas.example): an HTTPS
// server on port 443 of the loopback address that the hosts file gives the names, doing for each endpoint what the
// app expects of it. The host names reach it through -Djdk.net.hosts.file, its key is the PKCS12 keystore named by
// -Dstandin.keystore, the served data files lie under the directory named by -Dstandin.web, and the data is read and
// written through the Firestore stand-in.
package standin

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.cloudflare.realtimekit.RealtimeKitClient
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URL
import java.security.KeyStore
import java.security.SecureRandom
import java.time.Duration
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import kotlin.concurrent.thread
import org.json.JSONObject

object Backend {
    /** A push the backend sends: [kind] about [apptId], asked for by [from], for [to]. */
    data class Notification(val kind: String, val apptId: String, val from: String, val to: String)

    /** A place in an appointment's meeting; /api/videollamada hands one out as a meeting token. */
    class Seat(val apptId: String, val uid: String)

    /** Answers replaced by tests: path (e.g. "/api/clima", "/api/videollamada") -> body, served as JSON to any request. */
    val overrides = ConcurrentHashMap<String, String>()

    /** Every notification recorded by /api/notify, and by /api/asistencia for a no-show. */
    val notifications = CopyOnWriteArrayList<Notification>()

    private val ready = ConcurrentHashMap<String, MutableSet<String>>()   // apptId -> uids waiting to talk
    private val seats = ConcurrentHashMap<String, Seat>()                 // meeting token -> seat
    private val rooms = ConcurrentHashMap<String, MutableSet<String>>()   // apptId -> uids in the meeting
    private var started = false
    private val db get() = FirebaseFirestore.getInstance()
    private const val JSON = "application/json; charset=utf-8"

    private class Reply(val code: Int, val body: ByteArray, val type: String = JSON)

    /**
     * Starts the server; later calls do nothing. The server is kept JVM-wide, so one started by an earlier
     * Robolectric sandbox is taken over by this one's handler.
     */
    @Synchronized fun start() {
        if (started) return
        val props = System.getProperties()
        val server = props["standin.backend"] as? HttpsServer ?: run {
            // Opened on a daemon thread: the server's threads inherit it and don't keep the JVM alive.
            var made: Result<HttpsServer>? = null
            thread(isDaemon = true) { made = runCatching { open() } }.join()
            made!!.getOrThrow().also { props["standin.backend"] = it }
        }
        runCatching { server.removeContext("/") }
        server.createContext("/") { ex -> try { serve(ex) } finally { ex.close() } }
        started = true
    }

    /** The patient's side (or a test) says [uid] is in the waiting room of [apptId]. */
    fun markReady(apptId: String, uid: String) {
        ready.getOrPut(apptId) { ConcurrentHashMap.newKeySet() }.add(uid)
    }

    /** The meeting token's seat, or null for a token never handed out. */
    fun seat(token: String): Seat? = seats[token]

    /** Who is in the meeting of [apptId]; the video SDK stand-in joins and leaves it, a test may add the other side. */
    fun inCall(apptId: String): MutableSet<String> = rooms.getOrPut(apptId) { ConcurrentHashMap.newKeySet() }

    /** Ends the meeting of [apptId] for everyone in it. */
    fun endCall(apptId: String) {
        rooms.remove(apptId)
        RealtimeKitClient.ended(apptId)
    }

    private fun open(): HttpsServer {
        val pass = "changeit".toCharArray()
        val keys = KeyStore.getInstance("PKCS12")
        File(System.getProperty("standin.keystore")).inputStream().use { keys.load(it, pass) }
        val kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keys, pass) }
        val ssl = SSLContext.getInstance("TLS").apply { init(kmf.keyManagers, null, null) }
        return HttpsServer.create(InetSocketAddress(java.net.InetAddress.getByName("clinic.example"), 443), 0).apply {
            httpsConfigurator = HttpsConfigurator(ssl)
            executor = Executors.newCachedThreadPool()
            start()
        }
    }

    private fun serve(ex: HttpExchange) {
        val path = ex.requestURI.path
        val r = runCatching {
            when {
                overrides.containsKey(path) -> Reply(200, overrides.getValue(path).toByteArray())
                ex.requestMethod == "GET" && path.startsWith("/m/") -> image(path.removePrefix("/m/"))
                ex.requestMethod == "GET" && path == "/api/clima" -> weather()
                ex.requestMethod == "GET" -> file(path)
                path == "/api/calendario/ocupado" -> busy(body(ex))
                else -> {
                    val uid = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.let(IdTokens::verify)
                        ?: return@runCatching no(401, "Inicia sesión de nuevo.")
                    when (path) {
                        "/api/asistencia" -> attendance(uid, body(ex))
                        "/api/videollamada" -> call(uid, body(ex))
                        "/api/notify" -> notify(uid, body(ex))
                        else -> no(404, "No encontrado.")
                    }
                }
            }
        }.getOrElse { no(500, "Error del servidor.") }
        ex.responseHeaders.set("Content-Type", r.type)
        ex.sendResponseHeaders(r.code, r.body.size.toLong())
        ex.responseBody.use { it.write(r.body) }
    }

    private fun body(ex: HttpExchange) = JSONObject(ex.requestBody.bufferedReader().readText().ifBlank { "{}" })

    private fun json(code: Int, vararg fields: Pair<String, Any>) = Reply(code, JSONObject(mapOf(*fields)).toString().toByteArray())

    private fun no(code: Int, reason: String) = json(code, "ok" to false, "reason" to reason)

    private fun <T> sync(task: Task<T>): T = Tasks.await(task, 20, TimeUnit.SECONDS)

    // ---------------------------------------------------------------- served data

    private fun file(path: String): Reply {
        val dir = File(System.getProperty("standin.web") ?: return no(404, "No encontrado."))
        val f = listOf(File(dir, path), File(dir, "$path.json")).firstOrNull { it.isFile } ?: return no(404, "No encontrado.")
        return Reply(200, f.readBytes(), if (f.name.endsWith(".json")) JSON else "application/octet-stream")
    }

    /** /api/clima: the seeded conditions (web/api/clima.json) and the scene that they and this machine's hour give. */
    private fun weather(): Reply {
        val seeded = file("/api/clima")
        if (seeded.code != 200) return seeded
        val j = JSONObject(String(seeded.body))
        val scene = when (j.optInt("code", -1)) {
            in 51..67, in 80..82, in 95..99 -> "lluvia"
            45, 48 -> "niebla"
            else -> when (LocalTime.now().hour) { in 6..7 -> "amanecer"; in 8..17 -> "dia"; in 18..19 -> "atardecer"; else -> "noche" }
        }
        return Reply(200, j.put("scene", scene).toString().toByteArray())
    }

    /** publicImages/{id}, written by the app's photo upload. */
    private fun image(id: String): Reply {
        val d = sync(db.collection("publicImages").document(id).get())
        val data = d.getString("data") ?: return Reply(404, "No encontrada".toByteArray(), "text/plain; charset=utf-8")
        return Reply(200, Base64.getMimeDecoder().decode(data), d.getString("contentType") ?: "application/octet-stream")
    }

    // ---------------------------------------------------------------- calendar

    /** Reads the calendar at body.url and answers the busy blocks of its events not yet over. */
    private fun busy(b: JSONObject): Reply {
        val url = b.optString("url").trim().replaceFirst(Regex("^webcal://", RegexOption.IGNORE_CASE), "https://")
        val ics = runCatching {
            URL(url).openConnection().apply { connectTimeout = 15_000; readTimeout = 20_000 }
                .getInputStream().bufferedReader().use { it.readText() }
        }.getOrElse { return json(400, "error" to "No pudimos abrir ese enlace. Copia la dirección secreta en formato iCal de tu calendario.") }
        if (!ics.contains("BEGIN:VCALENDAR")) return json(422, "error" to "Ese enlace no es un calendario iCal (.ics).")
        val now = System.currentTimeMillis()
        return json(200, "blocks" to icsEvents(ics).filter { it.second > now }.map { listOf(it.first, it.second) })
    }

    /** [start, end) in millis of each VEVENT that is neither cancelled nor marked free. */
    private fun icsEvents(ics: String): List<Pair<Long, Long>> {
        val out = mutableListOf<Pair<Long, Long>>()
        var event: MutableMap<String, Pair<String, String>>? = null   // property -> (name with params, value)
        var nested = 0                                                 // depth of a VALARM or similar inside it
        for (line in ics.replace(Regex("\r?\n[ \t]"), "").lines()) {
            val head = line.substringBefore(':')
            val value = line.substringAfter(':', "").trim()
            val name = head.substringBefore(';').uppercase()
            when {
                name == "BEGIN" && value == "VEVENT" -> { event = mutableMapOf(); nested = 0 }
                event == null -> {}
                name == "BEGIN" -> nested++
                name == "END" && value == "VEVENT" -> { runCatching { block(event) }.getOrNull()?.let(out::add); event = null }
                name == "END" -> nested--
                nested == 0 -> event[name] = head to value
            }
        }
        return out
    }

    private fun block(p: Map<String, Pair<String, String>>): Pair<Long, Long>? {
        if (p["STATUS"]?.second == "CANCELLED" || p["TRANSP"]?.second == "TRANSPARENT") return null
        val (head, value) = p["DTSTART"] ?: return null
        val start = icsTime(head, value)
        val end = p["DTEND"]?.let { icsTime(it.first, it.second) }
            ?: p["DURATION"]?.let { start + Duration.parse(it.second).toMillis() }
            ?: if (value.length == 8) icsTime(head, LocalDate.parse(value, DateTimeFormatter.BASIC_ISO_DATE).plusDays(1)
                .format(DateTimeFormatter.BASIC_ISO_DATE)) else return null
        return if (end > start) start to end else null
    }

    /** A DATE (all day) or DATE-TIME value: UTC with "Z", else in its TZID, else in this machine's zone. */
    private fun icsTime(head: String, v: String): Long {
        val zone = Regex("TZID=\"?([^;:\"]+)").find(head)?.groupValues?.get(1)
            ?.let { runCatching { ZoneId.of(it) }.getOrNull() } ?: ZoneId.systemDefault()
        if (v.length == 8) return LocalDate.parse(v, DateTimeFormatter.BASIC_ISO_DATE).atStartOfDay(zone).toInstant().toEpochMilli()
        val t = LocalDateTime.parse(v.take(15), DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss"))
        return t.atZone(if (v.endsWith("Z")) ZoneOffset.UTC else zone).toInstant().toEpochMilli()
    }

    // ---------------------------------------------------------------- appointments

    /** The appointment as seen by [uid]: role "pro" (owner of its profile), "patient", or null for neither. */
    private class Party(val ref: DocumentReference, val role: String?, val pro: String, val proName: String, val patient: String, val patientName: String) {
        val other get() = if (role == "pro") patient else pro
        val otherName get() = if (role == "pro") patientName else proName
    }

    private fun party(apptId: String, uid: String): Party? {
        if (apptId.isBlank()) return null
        val ref = db.collection("appointments").document(apptId)
        val a = sync(ref.get()).takeIf { it.exists() } ?: return null
        val profileId = a.getString("profileId").orEmpty()
        val pro = if (profileId.isBlank()) "" else
            sync(db.collection("professionalProfileOwners").document(profileId).get()).getString("ownerUid").orEmpty()
        val patient = a.getString("patientUid").orEmpty()
        val role = when (uid) { pro -> "pro"; patient -> "patient"; else -> null }
        return Party(ref, role, pro, a.getString("profileName").orEmpty(), patient, a.getString("patientName") ?: "Paciente")
    }

    /** Looks the appointment up for [uid], or answers why not. */
    private inline fun withParty(b: JSONObject, uid: String, act: (String, Party) -> Reply): Reply {
        val id = b.optString("apptId")
        val p = party(id, uid) ?: return no(404, "No encontramos esa cita.")
        if (p.role == null) return no(403, "Esta cita no es tuya.")
        return act(id, p)
    }

    /** A no-show (by the professional) or a report about the other side. */
    private fun attendance(uid: String, b: JSONObject) = withParty(b, uid) { id, p ->
        when (val action = b.optString("action")) {
            "no_show" -> {
                if (p.role != "pro") return@withParty no(403, "Solo el profesional de la cita puede registrar la falta.")
                sync(p.ref.update(mapOf("attendance" to "no_show", "updatedAt" to FieldValue.serverTimestamp())))
                notifications += Notification("no_show", id, uid, p.patient)
                json(200, "ok" to true)
            }
            "report", "report_pro" -> {
                sync(db.collection("reports").add(mapOf(
                    "action" to action, "apptId" to id, "reason" to b.optString("reason"), "text" to b.optString("text"),
                    "by" to uid, "createdAt" to FieldValue.serverTimestamp(),
                )))
                json(200, "ok" to true)
            }
            else -> no(400, "Acción no válida.")
        }
    }

    /** "ready": marks this side ready and tells whether the other is; else hands out a meeting token. */
    private fun call(uid: String, b: JSONObject) = withParty(b, uid) { id, p ->
        if (b.optString("action") == "ready") {
            markReady(id, uid)
            json(200, "ok" to true, "otherReady" to (p.other in ready[id].orEmpty()), "other" to p.otherName)
        } else {
            val token = Base64.getUrlEncoder().withoutPadding().encodeToString(ByteArray(24).also(SecureRandom()::nextBytes))
            seats[token] = Seat(id, uid)
            json(200, "ok" to true, "token" to token, "other" to p.otherName)
        }
    }

    private fun notify(uid: String, b: JSONObject) = withParty(b, uid) { id, p ->
        notifications += Notification(b.optString("kind"), id, uid, p.other)
        json(200, "ok" to true)
    }
}
