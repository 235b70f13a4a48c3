package org.seltelin.consultorio

import android.app.NotificationManager
import android.media.AudioTrack
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkInfo
import androidx.work.WorkManager
import java.util.concurrent.atomic.AtomicInteger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAudioTrack
import org.seltelin.consultorio.data.AppUpdate
import org.seltelin.consultorio.ui.Scene
import org.seltelin.consultorio.ui.SeltelinTheme
import org.seltelin.consultorio.ui.SkyBackground
import org.seltelin.consultorio.ui.Updates
import standin.Backend

/** The start: SeltelinApp's channels and work, the splash with its chime, the weather scene, the update prompt. */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [StartJobsTest.Chime::class])
class StartJobsTest {
    private val rule = createEmptyComposeRule()
    @get:Rule val chain: RuleChain = RuleChain.outerRule(StandIns()).around(rule)

    /** Counts the sounds played (the chime's AudioTrack). */
    @Implements(AudioTrack::class)
    class Chime : ShadowAudioTrack() {
        @Implementation override fun play() { played.incrementAndGet(); super.play() }
        companion object { val played = AtomicInteger() }
    }

    @Test
    fun startsWithChannelsWorkSplashChimeWeatherAndUpdatePrompt() {
        Chime.played.set(0)
        ActivityScenario.launch(MainActivity::class.java).use {
            val ctx = ApplicationProvider.getApplicationContext<SeltelinApp>()
            val channels = ctx.getSystemService(NotificationManager::class.java)!!.notificationChannels.map { it.id }
            assertEquals(setOf("solicitudes", "recordatorios", "mensajes"), channels.toSet())
            val work = WorkManager.getInstance(ctx).getWorkInfosForUniqueWork("revisar-citas").get()
            assertEquals(WorkInfo.State.ENQUEUED, work.single().state)
            rule.waitText("Consultorio")                       // the splash
            rule.waitUntil(15_000) { Chime.played.get() > 0 }
            rule.waitUntil(15_000) { rule.onAllNodesWithText("Consultorio").fetchSemanticsNodes().isEmpty() }
            rule.waitText("22°")                               // stubs/web/api/clima.json
            rule.waitText("Parcialmente nublado · Ciudad de México")
            rule.waitText("Consultorio 2.0.86")                // the served version file, newer than 85
            rule.waitText("Descargar")
        }
    }

    /** The pixels of what the window shows now. */
    private fun frame(sc: ActivityScenario<MainActivity>): IntArray {
        var px = IntArray(0)
        sc.onActivity {
            val bmp = drawn(it.window.decorView)
            px = IntArray(bmp.width * bmp.height).also { a -> bmp.getPixels(a, 0, bmp.width, 0, 0, bmp.width, bmp.height) }
        }
        return px
    }

    /** How many pixels two frames show in clearly different colours. */
    private fun changed(a: IntArray, b: IntArray) = a.indices.count { i ->
        (0..16 step 8).sumOf { s -> Math.abs((a[i] shr s and 255) - (b[i] shr s and 255)) } > 24
    }

    @Test
    fun theWeatherSceneLoopsWithoutAJump() {
        ActivityScenario.launch(MainActivity::class.java).use { sc ->
            rule.mainClock.autoAdvance = false
            // Over a little more than a loop (the day's hills take 30 s, the rain's drops 1.4 s), the change
            // between two frames at the restart is no larger than the changes beside it.
            for ((scene, step, loop) in listOf(Triple(Scene.Day, 100L, 30_000L), Triple(Scene.Rain, 16L, 1_400L))) {
                sc.onActivity { it.setContent { SeltelinTheme { SkyBackground(scene, Modifier.fillMaxSize()) } } }
                rule.mainClock.advanceTimeBy(1_500)  // the sky's colours settle
                var last = frame(sc)
                val changes = List((loop / step + 3).toInt()) {
                    rule.mainClock.advanceTimeBy(step)
                    frame(sc).let { f -> changed(last, f).also { last = f } }
                }
                val jump = (1 until changes.size - 1).maxOf { i -> changes[i].toDouble() / maxOf(changes[i - 1], changes[i + 1]) }
                assertTrue("$scene: $changes", jump < 1.25)
            }
        }
    }

    @Test
    fun aPublishedVersionNotNewerShowsNoPrompt() {
        publish(85)
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.waitUntil(15_000) { Updates.available == null }
            rule.waitText(standin.Seed.PRO_NAME)
            assertTrue(rule.onAllNodesWithText("Descargar").fetchSemanticsNodes().isEmpty())
        }
    }
}

const val VERSION_FILE = "/descargas/consultorio-version.json"

/** The backend's version file for [code]. */
fun version(code: Int) = """{"versionCode":$code,"versionName":"2.0.$code","title":"Consultorio 2.0.$code","notes":["Mejoras."],"sizeMb":18.4}"""

/**
 * The backend publishes version [code]; Updates keeps the notice of an earlier check, so a test sees the start's
 * check end when that notice is replaced. As a rule: after StandIns (which clears the overrides), before the activity.
 */
fun publish(code: Int) {
    Backend.overrides[VERSION_FILE] = version(code)
    Updates.available = AppUpdate(86, "2.0.86", "", "", emptyList(), 0.0)
}

class Published(private val code: Int) : ExternalResource() {
    override fun before() = publish(code)
}

fun ComposeTestRule.waitText(text: String, ms: Long = 15_000) =
    waitUntil(ms) { onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }
