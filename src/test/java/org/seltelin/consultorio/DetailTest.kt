/*
 * Holds the shared helpers the appointment tests use and tests the appointment detail screen.
 * openAppt launches MainActivity the way a notification tap would, carrying the appointment id,
 * then dismisses the start-up update prompt. see polls for text and tap waits before clicking.
 * DetailTest uses them to accept a pending appointment, register a no-show, replace the call link,
 * mark a payment and add a clinical note. Each test checks the stored document and, where the
 * backend sends one, the patient's notification.
 */
package org.seltelin.consultorio

import android.content.Intent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import standin.Backend
import standin.Seed


/**
 * MainActivity opened as a tap on a notification about [apptId] opens it: straight on its detail, where the
 * update prompt of every start is put off first, as a user would before tapping what lies under it.
 */
fun ComposeTestRule.openAppt(apptId: String) {
    // The launched scenario is not closed here, so the activity stays open for the calling test.
    ActivityScenario.launch<MainActivity>(
        Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java).putExtra(MainActivity.EXTRA_APPT, apptId))
    // Dismisses the update prompt that appears on every start and would otherwise cover the
    // detail.
    tap("Más tarde")
}

/** Waits until [text] shows. */
fun ComposeTestRule.see(text: String) = waitUntil(15_000) { onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

/** Taps the node showing [text], scrolled into view when it lies in a scrolling column. */
fun ComposeTestRule.tap(text: String) { see(text); onNodeWithText(text).apply { runCatching { performScrollTo() } }.performClick() }

/** The appointment detail, its payment and clinical notes, from the notification's tap. */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [MainLooperToast::class])
class DetailTest {
    /**
     * Empty rule, because openAppt launches the activity itself.
     */
    private val rule = createEmptyComposeRule()
    @get:Rule val chain: RuleChain = RuleChain.outerRule(StandIns()).around(rule)

    /**
     * Reads one field of the document at path, fresh on each call.
     */
    private fun field(path: String, name: String) = doc(path).get(name)

    @Test
    fun acceptsAPendingAppointment() {
        rule.openAppt(Seed.APPT_PENDING)
        // The detail shows the payment method of the pending appointment.
        rule.see("Pago: Efectivo")
        rule.tap(" Aceptar")
        // Accepting changes the stored status to "confirmed".
        rule.waitUntil(10_000) { field("appointments/${Seed.APPT_PENDING}", "status") == "confirmed" }
        rule.waitUntil(10_000) { Backend.notifications.any { it.kind == "confirmed" && it.to == Seed.PATIENT_MARIA } }
    }

    @Test
    fun registersANoShowThroughTheBackend() {
        rule.openAppt(Seed.APPT_PAST_TO_CLOSE)
        rule.tap(" No asistió")
        rule.tap("Registrar falta")
        // The absence is recorded through the backend as attendance "no_show", and the patient is
        // notified.
        rule.waitUntil(10_000) { field("appointments/${Seed.APPT_PAST_TO_CLOSE}", "attendance") == "no_show" }
        assertTrue(Backend.notifications.any { it.kind == "no_show" && it.to == Seed.PATIENT_MARIA })
        rule.see("Asistencia: No asistió")
    }

    @Test
    fun refusesAnInvalidCallLinkAndSavesAValidOne() {
        val path = "appointments/${Seed.APPT_UPCOMING}"
        rule.openAppt(Seed.APPT_UPCOMING)
        rule.tap("Cambiar enlace")
        val input = rule.onNode(hasSetTextAction() and hasText("Enlace de la llamada"))
        // Text that is not a link is refused.
        input.performTextReplacement("mi sala de zoom")
        rule.tap("Guardar")
        rule.see("Enlace no válido")
        // After the refusal, the stored link is still the seed's.
        assertEquals(Seed.CALL_LINK, field(path, "callLink"))
        input.performTextReplacement("zoom.us/j/123456")
        rule.tap("Guardar")
        rule.waitUntil(10_000) { field(path, "callLink") == "https://zoom.us/j/123456" }
        assertEquals("Zoom", field(path, "callPlatform"))
    }

    @Test
    fun marksPaidWithMethodAndAmount() {
        val path = "appointments/${Seed.APPT_TODAY_IN_PERSON}"
        rule.openAppt(Seed.APPT_TODAY_IN_PERSON)
        rule.tap("Marcar como pagada")
        rule.tap("Efectivo")
        // The amount is typed as text and stored as a number.
        rule.onNode(hasSetTextAction() and hasText("Monto (MXN)")).performTextReplacement("650")
        rule.tap("Guardar")
        rule.waitUntil(10_000) { field(path, "paid") == true }
        assertEquals("Efectivo", field(path, "paidMethod"))
        // Read as Number, so the check holds whether it was stored as an integer or a
        // floating-point value.
        assertEquals(650L, (field(path, "paidAmount") as Number).toLong())
        // The dollar sign is escaped so that it is not read as a string template.
        rule.see("\$650 · Efectivo")
    }

    @Test
    fun addsAClinicalNote() {
        rule.openAppt(Seed.APPT_TODAY_IN_PERSON)
        rule.tap("Agregar nota")
        // Substring match, because the field's label is longer than this text.
        rule.onNode(hasSetTextAction() and hasText("Motivo de consulta", substring = true))
            .performTextReplacement("Habló del duelo por su padre.")
        rule.tap("Guardar")
        rule.see("Habló del duelo por su padre.")
        // Exactly one clinical note exists, and it is tied to this appointment.
        val notes = db.collection("clinicalNotes").get().result.documents
        assertEquals(listOf("Habló del duelo por su padre."), notes.map { it.getString("text") })
        assertEquals(Seed.APPT_TODAY_IN_PERSON, notes[0].getString("apptId"))
    }
}
