/*
 * Downloads the published version manifest and parses it into an AppUpdate; a non-2xx status,
 * network errors or malformed JSON all collapse to null.
 */
package org.seltelin.consultorio.data

import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/** Consulta la última versión publicada de la app; null si no responde bien o falla. */
suspend fun Repo.latestApp(): AppUpdate? = withContext(Dispatchers.IO) {
    runCatching {
        // The millisecond parameter makes each request URL unique, so intermediate caches cannot
        // serve a stale manifest.
        val url = URL("https://clinic.example/descargas/consultorio-version.json?t=${System.currentTimeMillis()}")
        val conn = url.openConnection() as HttpURLConnection
        conn.connectTimeout = 10000; conn.readTimeout = 15000
        val code = conn.responseCode
        // return@runCatching leaves only the lambda, producing null without throwing.
        if (code !in 200..299) return@runCatching null
        val text = conn.inputStream.bufferedReader().use { it.readText() }
        val o = JSONObject(text)
        val notesArr = o.optJSONArray("notes")
        val notes = if (notesArr != null) (0 until notesArr.length()).map { notesArr.getString(it) } else emptyList()
        // Only versionCode is required; the others fall back to empty strings, the default
        // download URL or a size of 0.0.
        AppUpdate(
            versionCode = o.getInt("versionCode"),
            versionName = o.optString("versionName"),
            url = o.optString("url", "https://clinic.example/descargas/consultorio.apk"),
            title = o.optString("title"),
            notes = notes,
            sizeMb = o.optDouble("sizeMb", 0.0)
        )
    }.getOrNull()
}
