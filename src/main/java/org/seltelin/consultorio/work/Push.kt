/*
 * Keeps this device's FCM token in the signed-in user's notifySettings document in Firestore, and
 * sends authenticated JSON POSTs to the clinic server. register feeds the token to save. signOut
 * runs unregister before ending the Firebase session, because removal needs the current uid. Each
 * server call gets a Firebase ID token and posts a JSON body with a Bearer header. It reads the
 * reply from the success or error stream and maps {"ok":true} to success; any other reply becomes
 * a user-facing reason string. Fire-and-forget work runs on one shared IO scope that is never
 * cancelled here.
 */
package org.seltelin.consultorio.work

import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import com.google.firebase.messaging.FirebaseMessaging
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext
import org.seltelin.consultorio.data.Repo
import org.json.JSONObject

/**
 * Tokens FCM del usuario en notifySettings/{uid}.tokens y llamadas autenticadas
 * (idToken de Firebase) a la API del servidor.
 */
object Push {
    /**
     * SupervisorJob keeps one failing launch from cancelling the others. Each launched body is
     * also wrapped in runCatching, so exceptions end there.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * A getter, not a stored value, so each access asks FirebaseFirestore.getInstance() again.
     */
    val db: FirebaseFirestore get() = FirebaseFirestore.getInstance()

    /** Registra el token FCM de este dispositivo para el usuario actual. */
    fun register() {
        // With nobody signed in, nothing is registered.
        val uid = Repo.auth.currentUser?.uid ?: return
        runCatching {
            // runCatching only covers exceptions thrown while starting the token request. If the
            // token task fails, no listener runs and nothing is saved.
            FirebaseMessaging.getInstance().token.addOnSuccessListener { token ->
                save(uid, token)
            }
        }
    }

    /** Pone el token al frente de la lista (máximo 10) si no lo está ya. */
    fun save(uid: String, token: String): Job = scope.launch {
        runCatching {
            val ref = db.collection("notifySettings").document(uid)
            val cur = ref.get().await()
            // A missing field or a document that does not exist gives an empty list. Entries that
            // are not strings are dropped.
            val raw = (cur.get("tokens") as? List<*>)?.filterIsInstance<String>() ?: emptyList()
            // The write is skipped when this token is already first, so repeated launches on one
            // device cost only a read.
            if (raw.firstOrNull() == token) return@runCatching
            // The token moves to the front and duplicates are removed. Example: raw [b, a, c] with
            // token a gives [a, b, c]. With ten other tokens already stored, the last one is cut
            // by take(10). merge leaves other fields of the document untouched.
            ref.set(
                mapOf(
                    "tokens" to (listOf(token) + raw.filter { it != token }).take(10),
                    "updatedAt" to FieldValue.serverTimestamp(),
                ),
                SetOptions.merge(),
            ).await()
        }
    }

    /** Quita el token de este dispositivo antes de cerrar sesión. */
    suspend fun unregister() {
        val uid = Repo.auth.currentUser?.uid ?: return
        runCatching {
            // Any failure is swallowed, so signOut still goes on to end the session.
            val token = FirebaseMessaging.getInstance().token.await()
            db.collection("notifySettings").document(uid)
                .update("tokens", FieldValue.arrayRemove(token)).await()
        }
    }

    /** Sign-out completo: borra el token y luego la sesión de Firebase. */
    fun signOut() {
        // The order matters. Calling signOut first would make currentUser null, and unregister
        // would return without removing the token.
        scope.launch {
            unregister()
            Repo.auth.signOut()
        }
    }

    /**
     * Registra la inasistencia de la cita.
     * Devuelve la razón de error o null si todo salió bien.
     */
    suspend fun noShow(apptId: String): String? = withContext(Dispatchers.IO) {
        runCatching {
            val user = Repo.auth.currentUser ?: return@runCatching "Inicia sesión de nuevo."
            // With false, a cached ID token is returned unless it has expired.
            val token = user.getIdToken(false).await().token
                ?: return@runCatching "Inicia sesión de nuevo."
            val conn = (URL("https://clinic.example/api/asistencia").openConnection() as HttpURLConnection).apply {
                requestMethod = "POST"; connectTimeout = 10_000; readTimeout = 20_000
                doOutput = true
                setRequestProperty("Content-Type", "application/json")
                setRequestProperty("Authorization", "Bearer $token")
            }
            conn.outputStream.use {
                it.write(JSONObject(mapOf("action" to "no_show", "apptId" to apptId))
                    .toString().toByteArray(Charsets.UTF_8))
            }
            val code = conn.responseCode
            // Codes below 400 read inputStream; 4xx and 5xx read errorStream. errorStream can be
            // null, which leaves body null.
            val body = (if (code < 400) conn.inputStream else conn.errorStream)
                ?.bufferedReader()?.use { it.readText() }
            conn.disconnect()
            // An empty or missing body becomes "{}", so ok is false and the fallback reason is
            // used. A body that is not JSON throws, and getOrElse reports it as a connection
            // problem.
            val o = JSONObject((body ?: "").ifBlank { "{}" })
            // Success depends only on "ok" being true in the reply, not on the HTTP status code.
            if (o.optBoolean("ok")) null
            else o.optString("reason").ifBlank { "No se pudo registrar la falta." }
        }.getOrElse { "Sin conexión. Inténtalo de nuevo." }
    }

    /**
     * Returns (otherReady, other, error). On success error is null. On any failure the result is
     * (false, null, message).
     */
    suspend fun callReady(apptId: String): Triple<Boolean, String?, String?> = withContext(Dispatchers.IO) {
        runCatching {
            val user = Repo.auth.currentUser
                ?: return@runCatching Triple(false, null, "Inicia sesión de nuevo.")
            val token = user.getIdToken(false).await().token
                ?: return@runCatching Triple(false, null, "Inicia sesión de nuevo.")
            val conn = (URL("https://clinic.example/api/videollamada").openConnection() as HttpURLConnection).apply {
                requestMethod = "POST"; connectTimeout = 10_000; readTimeout = 20_000
                doOutput = true
                setRequestProperty("Content-Type", "application/json")
                setRequestProperty("Authorization", "Bearer $token")
            }
            conn.outputStream.use {
                it.write(JSONObject(mapOf("apptId" to apptId, "action" to "ready"))
                    .toString().toByteArray(Charsets.UTF_8))
            }
            val code = conn.responseCode
            val body = (if (code < 400) conn.inputStream else conn.errorStream)
                ?.bufferedReader()?.use { it.readText() }
            conn.disconnect()
            val o = JSONObject((body ?: "").ifBlank { "{}" })
            if (o.optBoolean("ok")) {
                // optString gives "" rather than null when "other" is missing, so callers can get
                // an empty string here.
                Triple(o.optBoolean("otherReady"), o.optString("other"), null)
            } else {
                Triple(false, null, o.optString("reason")
                    .ifBlank { "No se pudo abrir la llamada." })
            }
        }.getOrElse { Triple(false, null, "Sin conexión. Inténtalo de nuevo.") }
    }

    /**
     * Returns (token, other, error). The first two are filled only when the reply has ok true;
     * otherwise both are null and the third holds the message.
     */
    suspend fun callAccess(apptId: String): Triple<String?, String?, String?> = withContext(Dispatchers.IO) {
        runCatching {
            val user = Repo.auth.currentUser
                ?: return@runCatching Triple(null, null, "Inicia sesión de nuevo.")
            val token = user.getIdToken(false).await().token
                ?: return@runCatching Triple(null, null, "Inicia sesión de nuevo.")
            val conn = (URL("https://clinic.example/api/videollamada").openConnection() as HttpURLConnection).apply {
                requestMethod = "POST"; connectTimeout = 10_000; readTimeout = 20_000
                doOutput = true
                setRequestProperty("Content-Type", "application/json")
                setRequestProperty("Authorization", "Bearer $token")
            }
            conn.outputStream.use {
                // Same endpoint as callReady. The only difference in the request is that this body
                // has no "action" field.
                it.write(JSONObject(mapOf("apptId" to apptId))
                    .toString().toByteArray(Charsets.UTF_8))
            }
            val code = conn.responseCode
            val body = (if (code < 400) conn.inputStream else conn.errorStream)
                ?.bufferedReader()?.use { it.readText() }
            conn.disconnect()
            val o = JSONObject((body ?: "").ifBlank { "{}" })
            if (o.optBoolean("ok")) {
                Triple(o.optString("token"), o.optString("other"), null)
            } else {
                Triple(null, null, o.optString("reason")
                    .ifBlank { "No se pudo abrir la llamada." })
            }
        }.getOrElse { Triple(null, null, "Sin conexión. Inténtalo de nuevo.") }
    }

    /** POST a un endpoint del servidor con el idToken del usuario; devuelve la razón de error o null. */
    suspend fun post(path: String, json: String): String? = withContext(Dispatchers.IO) {
        runCatching {
            val user = Repo.auth.currentUser ?: return@runCatching "Inicia sesión de nuevo."
            val token = user.getIdToken(false).await().token
                ?: return@runCatching "Inicia sesión de nuevo."
            // path is joined straight onto the host, so it must begin with "/".
            val conn = (URL("https://clinic.example$path").openConnection() as HttpURLConnection).apply {
                requestMethod = "POST"; connectTimeout = 10_000; readTimeout = 20_000
                doOutput = true
                setRequestProperty("Content-Type", "application/json")
                setRequestProperty("Authorization", "Bearer $token")
            }
            // json is sent unchanged; the caller builds and encodes it.
            conn.outputStream.use { it.write(json.toByteArray(Charsets.UTF_8)) }
            val code = conn.responseCode
            val body = (if (code < 400) conn.inputStream else conn.errorStream)
                ?.bufferedReader()?.use { it.readText() }
            conn.disconnect()
            val o = JSONObject((body ?: "").ifBlank { "{}" })
            if (o.optBoolean("ok")) null
            else o.optString("reason").ifBlank { "No se pudo enviar." }
        }.getOrElse { "Sin conexión. Inténtalo de nuevo." }
    }

    /** Envía a /api/asistencia la [action] sobre la cita con su [reason] y [text]. */
    suspend fun report(
        action: String,
        apptId: String,
        reason: String,
        text: String,
    ): String? =
        post(
            "/api/asistencia",
            JSONObject(
                mapOf("action" to action, "apptId" to apptId, "reason" to reason, "text" to text),
            ).toString(),
        )

    /** Pide al servidor que dispare un push vía /api/notify (best-effort). */
    fun notify(kind: String, apptId: String) {
        // The user is captured before launching, so the ID token is fetched for that user even if
        // sign-out happens before the coroutine runs.
        val user = Repo.auth.currentUser ?: return
        scope.launch {
            runCatching {
                val token = user.getIdToken(false).await().token ?: return@runCatching
                val conn = (URL("https://clinic.example/api/notify").openConnection() as HttpURLConnection).apply {
                    // The read timeout is shorter than in the other calls, and no reply is parsed.
                    requestMethod = "POST"; connectTimeout = 10_000; readTimeout = 15_000
                    doOutput = true
                    setRequestProperty("Content-Type", "application/json")
                    setRequestProperty("Authorization", "Bearer $token")
                }
                conn.outputStream.use {
                    it.write(JSONObject(mapOf("kind" to kind, "apptId" to apptId))
                        .toString().toByteArray(Charsets.UTF_8))
                }
                // Reading responseCode sends the request and waits for the status. The value is
                // ignored, and failures end silently in runCatching.
                conn.responseCode
                conn.disconnect()
            }
        }
    }
}
