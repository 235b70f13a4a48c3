/*
 * Posts a JSON body to a fixed backend endpoint on the IO dispatcher and returns the status and
 * body text uninterpreted, leaving parsing and error handling to callers.
 */
package org.seltelin.consultorio.data

import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Envía el cuerpo JSON al backend; devuelve el código HTTP y el texto de la respuesta. */
suspend fun Repo.fetchIcs(idToken: String?, body: String): Pair<Int, String> = withContext(Dispatchers.IO) {
    val conn = URL("https://clinic.example/api/calendario/ocupado").openConnection() as HttpURLConnection
    conn.requestMethod = "POST"; conn.doOutput = true
    conn.connectTimeout = 15000; conn.readTimeout = 30000
    conn.setRequestProperty("Content-Type", "application/json")
    // A null token sends the request without any Authorization header.
    if (idToken != null) conn.setRequestProperty("Authorization", "Bearer $idToken")
    conn.outputStream.use { it.write(body.toByteArray()) }
    val code = conn.responseCode
    // Non-2xx bodies arrive on errorStream, which can be null and then yields empty text.
    val stream = if (code in 200..299) conn.inputStream else conn.errorStream
    val text = stream?.bufferedReader()?.use { it.readText() } ?: ""
    (code to text)
}
