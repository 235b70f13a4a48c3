package org.seltelin.consultorio

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.rules.ActivityScenarioRule
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import standin.Seed

/** The profile, schedule and contact screens save; a picked photo is uploaded and served. */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [MainLooperToast::class])
class EditProfileTest {
    private val rule = createAndroidComposeRule<MainActivity>()
    /**
     * StandIns is the outer rule, so the seed is loaded and the seed professional is signed in
     * before the compose rule launches MainActivity.
     */
    @get:Rule val chain: RuleChain = RuleChain.outerRule(StandIns()).around(rule)
    /**
     * A getter, so every read, including each waitUntil poll, fetches the document afresh instead
     * of keeping an old snapshot.
     */
    private val profile get() = doc("professionalProfiles/${Seed.PROFILE_ID}")

    private fun open(row: String) = rule.openMiConsulta(row, "Guardar")

    /**
     * Matching the label together with a set-text action picks the editable field rather than a
     * plain text carrying the same words; the replacement overwrites whatever the field held.
     */
    private fun type(label: String, text: String) =
        rule.onNode(hasText(label) and hasSetTextAction()).performScrollTo().performTextReplacement(text)

    @Test
    fun editScreensSave() {
        open("Perfil público")
        type("Presentación", "Acompaño procesos de ansiedad y duelo.")
        type("Ciudad o zona", "Condesa, CDMX")
        rule.onNodeWithText("Guardar").performClick()
        rule.waitUntil(5_000) { profile.getString("bio") == "Acompaño procesos de ansiedad y duelo." }
        assertEquals("Condesa, CDMX", profile.getString("area"))

        open("Horarios y precios")
        rule.onNodeWithText("60 min").performScrollTo().performClick()
        rule.onNodeWithText("24 h").performScrollTo().performClick()
        rule.onNodeWithText("Guardar").performClick()
        rule.waitUntil(5_000) { (profile.get("schedule") as Map<*, *>)["slotMinutes"] == 60L }
        // The "24 h" chip is stored in minutes, 24 × 60 = 1440, and comes back as a Long, as
        // Firestore integers do.
        assertEquals(1440L, (profile.get("schedule") as Map<*, *>)["minNotice"])

        open("Pagos y contacto")
        type("WhatsApp", "55 9876 5432")
        type("Notas de pago (opcional)", "Transferencia a la CLABE que te envío.")
        rule.onNodeWithText("Guardar").performClick()
        rule.waitUntil(5_000) { profile.getString("paymentNotes") == "Transferencia a la CLABE que te envío." }
        // The phone number goes to the separate professionalPrivate document under the same id,
        // not to the public profile.
        assertEquals("55 9876 5432", doc("professionalPrivate/${Seed.PROFILE_ID}").getString("whatsapp"))
        assertEquals("Condesa, CDMX", profile.getString("area"))   // later screens keep the earlier edits
    }

    @Test
    fun photoUploadIsServed() {
        val png = ByteArrayOutputStream().also {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        val uri = Uri.parse("content://fotos.example/retrato.png")
        // Opening this URI through the activity's content resolver now yields the PNG bytes.
        shadowOf(rule.activity.contentResolver).registerInputStream(uri, ByteArrayInputStream(png))
        open("Perfil público")
        rule.onNodeWithText("Cambiar foto").performClick()
        rule.runOnIdle {
            val shadow = shadowOf(rule.activity)
            // Answers the picker launch started by "Cambiar foto" with RESULT_OK and the
            // registered URI, as if a photo had been chosen.
            shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(uri))
        }
        rule.waitUntil(5_000) { profile.getString("photoUrl").orEmpty().startsWith("/m/${Seed.PRO_UID}_pro") }
        val img = doc("publicImages/${Seed.PRO_UID}_pro")
        // The input was a PNG, so this expects the stored image to have been re-encoded as JPEG.
        assertEquals("image/jpeg", img.getString("contentType"))
        assertTrue(img.getString("data")!!.isNotEmpty())
        val conn = URL("https://consultorio.example" + profile.getString("photoUrl")).openConnection()
        assertEquals("image/jpeg", conn.contentType)
        val bytes = conn.getInputStream().use { it.readBytes() }
        assertTrue(bytes[0] == 0xFF.toByte() && bytes[1] == 0xD8.toByte())   // a JPEG
    }
}

/** The Ajustes tab, then [row] of "Mi consulta", until [shows] shows. */
fun AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity>.openMiConsulta(row: String, shows: String) {
    waitText("Ajustes")
    // More than one node can carry the text "Ajustes", so the first one is clicked.
    onAllNodesWithText("Ajustes").onFirst().performClick()
    onNodeWithText(row).performScrollTo().performClick()
    waitText(shows)
}
