/*
 * Turns instants into Spanish day labels and US-style 12-hour times in the device's current zone,
 * and turns clock strings into 12-hour text. whenText joins dayText and timeText, and greeting
 * picks a phrase from the current hour.
 */
package org.seltelin.consultorio.ui

import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

// Formateo de fechas y horas en la zona horaria del dispositivo.
val ES = Locale.forLanguageTag("es-MX")
private val timeFmt = DateTimeFormatter.ofPattern("h:mm a", Locale.US)
private val dayFmt = DateTimeFormatter.ofPattern("EEEE d 'de' MMM", ES)
/**
 * Read again on each access, so a change to the device zone applies from the next call on.
 */
private val zone: ZoneId get() = ZoneId.systemDefault()

fun timeText(i: Instant): String = timeFmt.format(i.atZone(zone))

fun dayText(i: Instant): String {
    val date = i.atZone(zone).toLocalDate()
    val today = LocalDate.now(zone)
    // Only yesterday, today and tomorrow get a word; any other date uses dayFmt with its first
    // letter capitalized.
    return when (date) {
        today -> "Hoy"
        today.plusDays(1) -> "Mañana"
        today.minusDays(1) -> "Ayer"
        else -> dayFmt.format(date).replaceFirstChar { it.uppercase() }
    }
}

fun whenText(i: Instant): String = "${dayText(i).lowercase()} a las ${timeText(i)}"

fun isToday(i: Instant): Boolean = i.atZone(zone).toLocalDate() == LocalDate.now(zone)

fun greeting(): String {
    val h = LocalTime.now().hour
    return when {
        h < 12 -> "Buenos días"
        h < 19 -> "Buenas tardes"
        else -> "Buenas noches"
    }
}

// "08:30" -> "8:30 AM"
fun hora12(t: String): String {
    val p = t.split(":")
    // A missing or non-numeric hour returns the input unchanged, while missing minutes count as 0.
    val h = p.getOrNull(0)?.toIntOrNull() ?: return t
    val m = p.getOrNull(1)?.toIntOrNull() ?: 0
    // For example, "00:05" gives 12:05 AM and "13:30" gives 1:30 PM.
    val h12 = if (h % 12 == 0) 12 else h % 12
    return "$h12:${"%02d".format(m)} ${if (h < 12) "AM" else "PM"}"
}
