package org.seltelin.consultorio.ui

import android.content.Context
import androidx.compose.runtime.mutableStateMapOf
import org.seltelin.consultorio.data.Appt
import org.seltelin.consultorio.data.Msg

/** Último momento en que se vio cada chat (SharedPreferences "chats": id de cita -> millis, que lee Alerts). */
object ChatSeen {
    private val seen = mutableStateMapOf<String, Long>()
    private fun sp(ctx: Context) = ctx.getSharedPreferences("chats", Context.MODE_PRIVATE)

    // Only changed values are written, so calling this on every recomposition is harmless.
    fun load(ctx: Context) { sp(ctx).all.forEach { (k, v) -> if (v is Long && seen[k] != v) seen[k] = v } }

    /** No leído: el último mensaje es del paciente y llegó después de la última vez que se vio el chat. */
    fun isUnread(apptId: String, last: Msg?): Boolean {
        val at = last?.at ?: return false
        return last.role == "patient" && at.toEpochMilli() > (seen[apptId] ?: 0L)
    }

    fun mark(ctx: Context, apptId: String) {
        val now = System.currentTimeMillis()
        seen[apptId] = now
        sp(ctx).edit().putLong(apptId, now).apply()
    }
}

/** Citas con chat: confirmadas o completadas. */
fun chatAppts(appts: List<Appt>?): List<Appt> = appts.orEmpty().filter { it.status == "confirmed" || it.status == "completed" }

/** Un hilo por paciente (sus citas con chat, de la más antigua a la más nueva); el hilo más reciente primero. */
fun chatThreads(appts: List<Appt>?): List<List<Appt>> =
    chatAppts(appts).groupBy { it.patientKey }.values.map { th -> th.sortedBy { it.start } }.sortedByDescending { it.last().start }

/** Todas las citas del hilo de [appt] cuando son varias; vacío si el chat es de una sola cita. */
fun chatPair(appts: List<Appt>?, appt: Appt?): List<Appt> {
    if (appt == null) return emptyList()
    val th = chatThreads(appts).firstOrNull { t -> t.any { it.patientKey == appt.patientKey } }.orEmpty()
    return if (th.size > 1) th else emptyList()
}
