package org.seltelin.consultorio.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.net.HttpURLConnection
import java.net.URL
import java.time.LocalTime
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

// Fuente de clima para la escena del fondo; se consulta como mucho cada 10 min.
object Weather {
    /**
     * Starting at 0 makes the first refresh always fetch. It is set only after a successful
     * response.
     */
    private var fetchedAt = 0L
    var now by mutableStateOf(WeatherNow(clockScene(), null, "", null)); private set

    /** Hora local: el reloj del teléfono manda hasta que la red diga otra cosa. */
    fun clockScene(t: LocalTime = LocalTime.now()): Scene = when (t.hour) {
        in 6..7 -> Scene.Dawn
        in 8..17 -> Scene.Day
        in 18..19 -> Scene.Dusk
        else -> Scene.Night
    }

    suspend fun refresh() {
        // 600_000 ms is 10 minutes.
        if (System.currentTimeMillis() - fetchedAt < 600_000) return
        val j = withContext(Dispatchers.IO) {
            // Any failure gives null: a timeout, an HTTP error status (inputStream throws), or a
            // body that isn't JSON.
            runCatching {
                (URL("$WEB/api/clima").openConnection() as HttpURLConnection)
                    .run {
                        // The timeouts are 8 s each, so a stalled request can take about 16 s in
                        // total.
                        connectTimeout = 8000; readTimeout = 8000
                        JSONObject(inputStream.bufferedReader().use { it.readText() })
                    }
            }.getOrNull()
        } ?: run {
            // Sin red: la escena sigue siendo honesta por hora, nada más.
            now = now.copy(scene = clockScene())
            // fetchedAt is left unchanged, so the next call retries at once instead of waiting 10
            // minutes.
            return
        }
        fetchedAt = System.currentTimeMillis()
        val scene = when (j.optString("scene")) {
            "amanecer" -> Scene.Dawn
            "lluvia" -> Scene.Rain
            "niebla" -> Scene.Fog
            "dia" -> Scene.Day
            "noche" -> Scene.Night
            "atardecer" -> Scene.Dusk
            else -> clockScene()
        }
        // optInt would turn a missing value into 0, which looks like a real 0°. isNull keeps it as
        // "no data".
        val temp = if (j.isNull("temp")) null else j.optInt("temp")
        // optString returns "" when the key is absent.
        val city = j.optString("city")
        val code = if (j.isNull("code")) null else j.optInt("code")
        now = WeatherNow(scene, temp, city, code)
    }
}
