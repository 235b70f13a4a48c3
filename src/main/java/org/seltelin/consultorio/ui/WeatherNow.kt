package org.seltelin.consultorio.ui

// temp/code nullables: null = sin dato.
data class WeatherNow(
    val scene: Scene,
    val temp: Int?,
    val city: String,
    val code: Int?
) {
    // Texto según el código de clima cuando lo hay; si no, según la escena.
    val label get() = when (code) {
        // With no code, Rain and Fog scenes fall through to "Hoy".
        null -> when (scene) { Scene.Dawn -> "Amaneciendo"; Scene.Dusk -> "Atardeciendo";
            Scene.Night -> "De noche"; else -> "Hoy" }
        0 -> if (scene == Scene.Night) "Noche despejada" else "Despejado"
        1, 2 -> "Parcialmente nublado"; 3 -> "Nublado"
        45, 48 -> "Niebla"
        in 51..57 -> "Llovizna"; in 61..67 -> "Lluvia"
        in 71..77 -> "Nieve"; in 80..82 -> "Chubascos"; in 95..99 -> "Tormenta"
        else -> "Hoy"
    }
    // nublado = códigos 1..3 (cielo parcial o totalmente cubierto).
    val cloudy get() = code != null && code in 1..3
    // Emoji-resumen según escena y nubosidad.
    val emoji get() = when {
        // A missing code counts as 0, so it shows plain rain. Codes 95 and above show a storm.
        scene == Scene.Rain -> if ((code ?: 0) >= 95) "⛈️" else "🌧️"
        scene == Scene.Fog -> "🌫️"
        // Night is checked before cloudy, so a cloudy night never gets the daytime ⛅.
        scene == Scene.Night -> if (cloudy) "☁️" else "🌙"
        scene == Scene.Dawn -> "🌅"
        scene == Scene.Dusk -> "🌇"
        cloudy -> "⛅"
        else -> "☀️"
    }
}
