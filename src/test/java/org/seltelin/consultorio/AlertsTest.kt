/*
 * Checks notifications raised by the open app and by CheckWorker, a notification tap that opens
 * the chat, and push handling with the device token. Notifications are read from Robolectric's
 * NotificationManager shadow and filtered by channel ("solicitudes" for requests, "mensajes" for
 * messages). book() and say() write an appointment or a message directly to the database. until()
 * keeps the main looper and Compose idle while it polls. Tests that write data first wait for the
 * "primed" preference, so the writes come after the first run has recorded the seed's existing
 * items. Each test grants POST_NOTIFICATIONS before anything can post.
 */
package org.seltelin.consultorio

import android.Manifest
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.core.os.bundleOf
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.google.firebase.Timestamp
import com.google.firebase.messaging.RemoteMessage
import java.time.Instant
import java.time.temporal.ChronoUnit.DAYS
import java.time.temporal.ChronoUnit.MINUTES
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import org.seltelin.consultorio.work.CheckWorker
import org.seltelin.consultorio.work.PushService
import standin.Seed

/** Local alerts from the open app and from CheckWorker, a tap landing on the chat, push messages and the device token. */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AlertsTest {
    /**
     * Empty rule: the activity is launched by hand through ActivityScenario, or not at all for the
     * worker test.
     */
    private val rule = createEmptyComposeRule()
    @get:Rule val chain: RuleChain = RuleChain.outerRule(StandIns()).around(rule)
    /**
     * Read on each access, so it always refers to the Application of the running test.
     */
    private val app: Application get() = ApplicationProvider.getApplicationContext()

    /**
     * Includes every notification posted during the test, across all activities and the worker.
     */
    private fun notes(channel: String) = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        .filter { it.channelId == channel }
    /** "title | text" of each notification shown on [channel]. */
    private fun shown(channel: String) = notes(channel)
        .map { "${it.extras.getCharSequence(Notification.EXTRA_TITLE)} | ${it.extras.getCharSequence(Notification.EXTRA_TEXT)}" }
    /**
     * Mode 0 is MODE_PRIVATE. A missing key reads as false.
     */
    private fun primed() = app.getSharedPreferences("alerts", 0).getBoolean("primed", false)
    /** Waits, letting the main looper run (Firestore and auth listeners, the app's effects), until [done]. */
    private fun until(done: () -> Boolean) = rule.waitUntil(15_000) { rule.waitForIdle(); done() }
    /** Runs CheckWorker through WorkManager, as its periodic run would, and waits for it to succeed. */
    private fun check() {
        // The test runner's providers start WorkManager, so getInstance finds it already
        // initialised.
        val wm = WorkManager.getInstance(app)
        val req = OneTimeWorkRequestBuilder<CheckWorker>().build()
        wm.enqueue(req)
        // No activity: only the main looper needs running (WorkManager's callbacks), not Compose.
        rule.waitUntil(15_000) { ShadowLooper.idleMainLooper(); wm.getWorkInfoById(req.id).get()?.state == WorkInfo.State.SUCCEEDED }
    }
    /**
     * Substring match, so a shortened message is enough.
     */
    private fun sees(text: String) = until { rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    /** A booking as the patient app writes it: pending, two days ahead. */
    private fun book(id: String, name: String) = db.collection("appointments").document(id).set(mapOf(
        "profileId" to Seed.PROFILE_ID, "patientUid" to "u-$id", "patientName" to name, "status" to "pending",
        "modality" to "presencial", "duration" to 50, "startAt" to Timestamp(Date.from(Instant.now().plus(2, DAYS).truncatedTo(MINUTES)))))

    /** A patient's chat message, as the patient app writes it. */
    private fun say(apptId: String, uid: String, text: String) = db.collection("appointments").document(apptId)
        .collection("messages").add(mapOf("senderUid" to uid, "role" to "patient", "text" to text, "createdAt" to Timestamp.now()))

    @Test
    fun theOpenAppAlertsANewRequestAndANewMessage() {
        // Without this grant, no notification would be posted and every shown() would stay empty.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        ActivityScenario.launch(MainActivity::class.java).use {
            // Waits for the first pass over existing data before writing, so the new booking and
            // message are treated as new.
            until { primed() }
            book("citaNueva01", "Pedro Salas")
            say(Seed.APPT_UPCOMING, Seed.PATIENT_LUCIA, "¿Podemos vernos media hora antes?")
            // Lucía's message must appear as title "Lucía Gómez" with the message text.
            until { "Lucía Gómez | ¿Podemos vernos media hora antes?" in shown("mensajes") }
            // Requests and messages can arrive in either order, so each is awaited separately.
            until { shown("solicitudes").isNotEmpty() }
            // The seed's pending request and patient cancellation were there at the first run: recorded, not shown.
            assertEquals(listOf("Nueva solicitud de cita | Pedro Salas"), shown("solicitudes").map { it.substringBefore(" · ") })
        }
    }

    @Test
    fun checkWorkerAlertsInTheBackground() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        check()
        // Run with no activity, so the worker is the only source of notifications.
        assertEquals(emptyList<String>(), shown("solicitudes"))      // first run after install: recorded only
        // Unlike requests, the seed's message from Carlos is shown on the first run.
        assertEquals(listOf("Carlos Ruiz | Hola, ¿seguimos con la sesión de hoy? Me conecto desde el enlace."), shown("mensajes"))
        book("citaNueva01", "Pedro Salas")
        say(Seed.APPT_UPCOMING, Seed.PATIENT_LUCIA, "¿Podemos vernos media hora antes?")
        check()
        assertEquals(listOf("Nueva solicitud de cita | Pedro Salas"), shown("solicitudes").map { it.substringBefore(" · ") })
        // Carlos's seed message plus Lucía's new one make 2.
        assertEquals(2, shown("mensajes").size)
        assertTrue("Lucía Gómez | ¿Podemos vernos media hora antes?" in shown("mensajes"))
    }

    @Test
    fun aMessageAlertTapOpensItsChatWithTheAppOpenOrClosed() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // use returns the captured intent, so the second launch can replay the same tap with the
        // app closed.
        val tap = ActivityScenario.launch(MainActivity::class.java).use { sc ->
            until { notes("mensajes").isNotEmpty() }   // the seed's message from Carlos
            // savedIntent is the Intent wrapped inside the notification's PendingIntent.
            val intent = shadowOf(notes("mensajes").single().contentIntent).savedIntent
            // Delivering it to the running activity mimics a tap while the app is open.
            sc.onActivity { InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(it, intent) }
            sees("Escribe un mensaje"); sees("Hola, ¿seguimos")
            intent
        }
        // A fresh launch with the same intent mimics a tap while the app is closed.
        ActivityScenario.launch<MainActivity>(tap).use { sc ->
            sees("Escribe un mensaje"); sees("Hola, ¿seguimos")
            // Handled and left: a recreated activity (a rotation) doesn't open the chat again.
            sc.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            // After going back, the activity is recreated with its launch intent still attached,
            // which must not reopen the chat.
            sc.recreate()
            fun shows(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
            // Waits until either screen has settled, so the assertion below is not racing the
            // recreation.
            until { shows(Seed.PRO_NAME) || shows("Escribe un mensaje") }
            assertFalse(shows("Escribe un mensaje"))
        }
    }

    @Test
    fun aPushIsShownOnceAndTheNewTokenIsSaved() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        ActivityScenario.launch(MainActivity::class.java).use {
            until { primed() }
            // Creates the service the way Android would, with its lifecycle started.
            val service = Robolectric.setupService(PushService::class.java)
            service.onMessageReceived(RemoteMessage(bundleOf("title" to "Nueva cita", "body" to "Pedro Salas reservó para el jueves",
                "apptId" to "citaNueva01", "chat" to "0", "kind" to "booked")))
            // Checked with no waiting, so the push must post its notification synchronously.
            assertEquals(listOf("Nueva cita | Pedro Salas reservó para el jueves"), shown("solicitudes"))
            // citaNueva01 has the same id as the push, and Rosa Vega's booking is new. Once Rosa
            // shows up, both bookings have been processed.
            book("citaNueva01", "Pedro Salas"); book("citaNueva02", "Rosa Vega")
            until { shown("solicitudes").any { "Rosa Vega" in it } }
            // Pedro's booking was already announced by the push, so it must not produce a second
            // notification.
            assertEquals(1, shown("solicitudes").count { "Pedro Salas" in it })

            // Precondition: no token is stored before onNewToken.
            assertFalse(doc("notifySettings/${Seed.PRO_UID}").exists())
            service.onNewToken("token-1")
            until { doc("notifySettings/${Seed.PRO_UID}").get("tokens") == listOf("token-1") }
        }
    }
}
