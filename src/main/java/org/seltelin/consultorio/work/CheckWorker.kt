/*
 * Background check for the signed-in user: it loads their appointments and passes them to Alerts.
 * It then fetches the last chat message of recent confirmed or completed appointments and passes
 * those pairs on as well. schedule enqueues it every 15 minutes under one unique name, and only
 * when a network is connected. The profile id is cached per uid in the "session" preferences, so
 * later runs skip the lookup.
 */
package org.seltelin.consultorio.work

import android.content.Context

import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters

import java.time.Duration
import java.time.Instant
import java.util.concurrent.TimeUnit

import org.seltelin.consultorio.data.Repo

class CheckWorker(ctx: Context, params: WorkerParameters) : CoroutineWorker(ctx, params) {
    override suspend fun doWork(): Result {
        // With no signed-in user, the run counts as a success, so WorkManager does not retry it.
        val uid = Repo.auth.currentUser?.uid ?: return Result.success()
        return try {
            val prefs = applicationContext.getSharedPreferences("session", Context.MODE_PRIVATE)
            val cacheKey = "profileId_$uid"
            // The cached id is used first. On a miss, the profile is looked up and its id stored;
            // if there is no profile, the run ends successfully.
            val myId = prefs.getString(cacheKey, null) ?: Repo.findProfile(uid)?.id?.also {
                prefs.edit().putString(cacheKey, it).apply()
            } ?: return Result.success()
            val appts = Repo.appointmentsOnce(myId)
            Alerts.process(applicationContext, appts)
            // Chat: sólo citas confirmadas o completadas de los últimos 14 días
            val cutoff = Instant.now().minus(Duration.ofDays(14))
            val recent = appts.filter {
                (it.status == "confirmed" || it.status == "completed") && it.start.isAfter(cutoff)
            }.takeLast(10)
            val withMsgs = recent.mapNotNull { a ->
                runCatching { Repo.lastMessageOnce(a.id) }.getOrNull()?.let { a to it }
            }
            Alerts.processMessages(applicationContext, withMsgs)
            Result.success()
        } catch (_: Exception) {
            // Any other exception asks WorkManager to run the work again later.
            Result.retry()
        }
    }

    companion object {
        fun schedule(ctx: Context) {
            val req = PeriodicWorkRequestBuilder<CheckWorker>(15, TimeUnit.MINUTES)
                .setConstraints(
                    Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build(),
                ).build()
            WorkManager.getInstance(ctx).enqueueUniquePeriodicWork(
                "revisar-citas",
                ExistingPeriodicWorkPolicy.KEEP,
                req,
            )
        }
    }
}
