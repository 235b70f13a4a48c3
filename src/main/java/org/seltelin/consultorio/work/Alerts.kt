/*
 * Turns appointment lists, patient chat messages and push payloads into notifications, using one
 * SharedPreferences string set named "seen" so the same event is not announced twice. Polling
 * feeds process and processMessages, push delivery feeds showPush, and every path ends in show,
 * which posts on one of the three channels made by createChannels. process and showPush build the
 * same "p:" and "c:" keys for bookings and cancellations, so an event already pushed is skipped by
 * the next poll. reset wipes these prefs, which makes the next process call prime silently again.
 */
package org.seltelin.consultorio.work

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import java.time.Duration
import java.time.Instant
import org.seltelin.consultorio.MainActivity
import org.seltelin.consultorio.R
import org.seltelin.consultorio.data.Appt
import org.seltelin.consultorio.data.Msg
import org.seltelin.consultorio.ui.whenText

object Alerts {
    private const val CH_REQUESTS = "solicitudes"
    private const val CH_REMINDERS = "recordatorios"
    private const val CH_MESSAGES = "mensajes"
    private const val PREFS = "alerts"

    /**
     * Calling this again with the same channel ids only updates the existing channels' names and
     * descriptions, so it can run on every start.
     */
    fun createChannels(ctx: Context) {
        val mgr = ctx.getSystemService(NotificationManager::class.java)!!
        mgr.createNotificationChannel(NotificationChannel(CH_REQUESTS,
            "Solicitudes y cancelaciones", NotificationManager.IMPORTANCE_HIGH)
            .apply { description = "Nuevas solicitudes de cita y cancelaciones de pacientes" })
        mgr.createNotificationChannel(NotificationChannel(CH_REMINDERS,
            "Recordatorios de citas", NotificationManager.IMPORTANCE_DEFAULT)
            .apply { description = "Aviso antes de cada cita confirmada" })
        mgr.createNotificationChannel(NotificationChannel(CH_MESSAGES,
            "Mensajes de pacientes", NotificationManager.IMPORTANCE_HIGH)
            .apply { description = "Mensajes nuevos en tus chats" })
    }

    /**
     * key is both the dedup entry in "seen" and, hashed, the notification id; chat is forwarded to
     * MainActivity with the appointment id.
     */
    private data class Alert(
        val key: String, val channel: String, val title: String, val text: String,
        val apptId: String, val chat: Boolean = false
    )

    /**
     * Each appointment can yield up to three alerts. A confirmed one starting 60 minutes from now
     * gives d = 60 min ≤ 75, so it gets a reminder; at 80 minutes it does not, and once the start
     * has passed d is negative and it stops.
     */
    private fun alertsFor(list: List<Appt>, now: Instant): List<Alert> {
        val out = ArrayList<Alert>()
        for (appt in list) {
            val d = Duration.between(now, appt.start)
            if (appt.status == "pending" && appt.start.isAfter(now)) {
                out += Alert("p:${appt.id}", CH_REQUESTS, "Nueva solicitud de cita",
                    "${appt.patientName} · ${whenText(appt.start)}" +
                        if (appt.reason.isNotBlank()) " · ${appt.reason}" else "", appt.id)
            }
            // Patient cancellations are reported only while the start lies less than one day in
            // the past or in the future.
            if (appt.status == "cancelled" && appt.cancelledBy == "patient" &&
                appt.start.isAfter(now.minus(Duration.ofDays(1))))
                out += Alert("c:${appt.id}", CH_REQUESTS, "Cita cancelada",
                    "${appt.patientName} canceló su cita de ${whenText(appt.start)}. El horario quedó libre.", appt.id)
            if (appt.status == "confirmed" && !d.isNegative && d <= Duration.ofMinutes(75))
                out += Alert("r:${appt.id}", CH_REMINDERS, "Tu próxima cita",
                    "${appt.patientName} ${whenText(appt.start)}" +
                        if (appt.online) " · en línea" else "", appt.id)
        }
        return out
    }

    fun process(ctx: Context, list: List<Appt>) {
        val prefs = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // Copied because the set returned by getStringSet must not be modified in place.
        val seen = prefs.getStringSet("seen", emptySet())!!.toMutableSet()
        val primed = prefs.getBoolean("primed", false)
        val now = Instant.now()
        val alerts = alertsFor(list, now)
        val fresh = alerts.filter { it.key !in seen }
        // First pass after install/reset primes "seen" silently — no flood of old notifications.
        if (primed) fresh.take(5).forEach { show(ctx, it) }
        // All fresh keys are marked, including any beyond the five shown, so those extras are
        // never shown later.
        seen += fresh.map { it.key }
        // Cap the set: once it exceeds 400 keys, keep only 300 of them, the keys of alerts that
        // are still current first, so those are not shown again.
        val current = alerts.map { it.key }.toSet()
        // sortedBy on a Boolean puts false first, so current keys lead. With 420 keys of which 50
        // are current, those 50 plus 250 older keys survive.
        val pruned = if (seen.size > 400) seen.sortedBy { it !in current }.take(300).toSet() else seen
        prefs.edit().putStringSet("seen", pruned).putBoolean("primed", true).apply()
    }

    /** New incoming patient chat messages as notifications, at most five per call. */
    fun processMessages(ctx: Context, items: List<Pair<Appt, Msg>>) {
        val prefs = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val chats = ctx.getSharedPreferences("chats", Context.MODE_PRIVATE)
        val seen = prefs.getStringSet("seen", emptySet())!!.toMutableSet()
        val now = Instant.now()
        // Messages without a timestamp are dropped. A message must be from the patient, unseen,
        // under three days old, and newer than both the value stored for this appointment in
        // "chats" and the last push time for it.
        val fresh = items.filter { (a, m) ->
            val at = m.at ?: return@filter false
            m.role == "patient" && "m:${m.id}" !in seen && at.isAfter(now.minus(Duration.ofDays(3))) &&
                at.toEpochMilli() > chats.getLong(a.id, 0L) && at.toEpochMilli() > prefs.getLong("push_${a.id}", 0L)
        }
        fresh.take(5).forEach { (a, m) ->
            show(ctx, Alert("m:${m.id}", CH_MESSAGES, a.patientName, m.text.take(200), a.id, chat = true))
        }
        // Unlike process there is no priming step, and every fresh key is saved, not just the five
        // shown.
        if (fresh.isNotEmpty()) prefs.edit().putStringSet("seen", seen + fresh.map { "m:${it.second.id}" }).apply()
    }

    /** Dedup for real-time push delivery (so polling doesn't notify twice for the same event). */
    fun showPush(ctx: Context, title: String, body: String, apptId: String, chat: Boolean, kind: String) {
        if (title.isBlank()) return
        val prefs = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // Other kinds are bucketed by minute (milliseconds / 60000), so a repeat of the same kind
        // and appointment within that minute is ignored.
        val key = when (kind) {
            "booked" -> "p:$apptId"
            "cancelled" -> "c:$apptId"
            else -> "push:$kind:$apptId:${System.currentTimeMillis() / 60000}"
        }
        val seen = prefs.getStringSet("seen", emptySet())!!.toMutableSet()
        if (key in seen) return
        // The push time recorded here makes processMessages skip messages for this appointment
        // that are not newer than it.
        prefs.edit().putStringSet("seen", seen + key).putLong("push_$apptId", System.currentTimeMillis()).apply()
        val channel = when (kind) {
            "message" -> CH_MESSAGES
            "booked", "cancelled", "confirmed" -> CH_REQUESTS
            else -> CH_REMINDERS
        }
        // The id hashes the body, not the dedup key, so an identical body replaces its earlier
        // notification while a different one shows separately.
        show(ctx, Alert("push:$kind:$apptId:${body.hashCode()}", channel, title, body, apptId, chat))
    }

    fun reset(ctx: Context) = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().apply()

    private fun show(ctx: Context, a: Alert) {
        // Without the permission on API 33+ nothing is posted, yet callers have already stored the
        // key as seen.
        if (Build.VERSION.SDK_INT >= 33 &&
            ContextCompat.checkSelfPermission(ctx, Manifest.permission.POST_NOTIFICATIONS)
            != PackageManager.PERMISSION_GRANTED) return
        val open = Intent(ctx, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            putExtra(MainActivity.EXTRA_APPT, a.apptId); putExtra(MainActivity.EXTRA_CHAT, a.chat)
        }
        // The key's hash as request code gives each alert its own PendingIntent;
        // FLAG_UPDATE_CURRENT refreshes extras if hashes collide.
        val pi = PendingIntent.getActivity(ctx, a.key.hashCode(), open,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        val n = NotificationCompat.Builder(ctx, a.channel)
            .setSmallIcon(R.drawable.ic_notification).setColor(0xFF376B57.toInt())
            .setContentTitle(a.title).setContentText(a.text)
            .setStyle(NotificationCompat.BigTextStyle().bigText(a.text))
            .setAutoCancel(true).setContentIntent(pi).build()
        // Posting with the same hash id replaces an earlier notification of that key.
        NotificationManagerCompat.from(ctx).notify(a.key.hashCode(), n)
    }
}
