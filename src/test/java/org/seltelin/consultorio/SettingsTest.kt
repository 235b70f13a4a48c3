/*
 * Drives the settings screen of the seed professional and checks what each control stores or
 * starts. Published(85) sits between StandIns, which clears the backend overrides, and the compose
 * rule, so the served version file says 85 before the activity's start-up check runs. Intents the
 * app launches are read back one at a time from the application's shadow.
 */
package org.seltelin.consultorio

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.provider.Settings
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.google.firebase.auth.FirebaseAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.seltelin.consultorio.ui.Updates
import standin.Backend
import standin.Seed

/** Settings, reached through the "Ajustes" tab signed in as the seed's professional. */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SettingsTest {
    private val rule = createAndroidComposeRule<MainActivity>()
    @get:Rule val chain: RuleChain = RuleChain.outerRule(StandIns()).around(Published(85)).around(rule)

    private fun openSettings() {
        rule.waitText(Seed.PRO_NAME)
        rule.onNodeWithText("Ajustes").performClick()
        rule.waitText("Recibir citas en línea")
    }

    private fun tap(text: String) = rule.onNodeWithText(text).performScrollTo().performClick()

    /**
     * Each call takes the next recorded intent off the shadow's queue, so calls must follow the
     * order of the taps.
     */
    private fun started(): Intent = shadowOf(rule.activity.application).nextStartedActivity

    @Test
    fun acceptBookingsSwitchIsSavedToTheProfile() {
        openSettings()
        rule.onAllNodes(isToggleable()).onFirst().performClick()   // the first switch: "Recibir citas en línea"
        rule.waitText("Tu agenda está pausada.")
        // Turning the switch off writes acceptsBookings = false to the public profile.
        assertEquals(false, doc("professionalProfiles/${Seed.PROFILE_ID}").getBoolean("acceptsBookings"))
    }

    @Test
    fun appearanceIsAppliedAndKeptAfterARestart() {
        openSettings()
        rule.onNodeWithText("Tamaño del texto").performScrollTo()   // the theme chips sit just above it
        rule.onNodeWithText("Oscuro").performClick()
        rule.waitForIdle()
        // The chosen theme is stored as "dark" under themeMode in the "ui" preferences.
        assertEquals("dark", rule.activity.getSharedPreferences("ui", Context.MODE_PRIVATE).getString("themeMode", null))
        // Recreating the activity checks that the choice is read back after a restart, not only
        // held in memory.
        rule.activityRule.scenario.recreate()
        openSettings()
        rule.onNodeWithText("Tamaño del texto").performScrollTo()
        rule.onNodeWithText("Oscuro").assertIsSelected()
        // Dark with AMOLED (on by default): the screen's background is black.
        val shot = rule.screenshot("ajustes-oscuro").inputStream().use(BitmapFactory::decodeStream)
        // The pixel two columns in at half height lies at the window's edge, where the background
        // shows.
        assertEquals(android.graphics.Color.BLACK, shot.getPixel(2, shot.height / 2))
    }

    @Test
    fun opensThePublicProfileAndTheNotificationSettings() {
        openSettings()
        tap("Ver mi perfil público")
        assertEquals("https://sereno.example/profesionales/${Seed.PROFILE_ID}", started().dataString)
        tap("Ajustes de notificaciones del teléfono")
        val i = started()
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, i.action)
        // The notification settings intent names this app's package in its extra.
        assertEquals(rule.activity.packageName, i.getStringExtra(Settings.EXTRA_APP_PACKAGE))
    }

    @Test
    fun signOutReturnsToTheSignInScreen() {
        openSettings()
        tap("Cerrar sesión")
        rule.waitText("Inicia sesión")
        assertNull(FirebaseAuth.getInstance().currentUser)
    }

    @Test
    fun checkForUpdatesOpensTheUpdateDialog() {
        openSettings()
        // publish(85) pre-set a notice for 86; it is cleared once the start-up check finds 85 is
        // not newer, so the later check starts from no notice.
        rule.waitUntil(15_000) { Updates.available == null }   // the start's check found 85, not newer
        // Only now is 86 served, so the manual check is the one that finds it.
        Backend.overrides[VERSION_FILE] = version(86)
        tap("Buscar actualizaciones")
        rule.waitText("Consultorio 2.0.86")
        rule.onNodeWithText("Descargar").performClick()
        assertEquals("https://clinic.example/descargas/consultorio.apk", started().dataString)
    }
}
