package org.seltelin.consultorio

import androidx.compose.ui.test.getUnclippedBoundsInRoot
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.width
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import standin.Backend
import standin.Seed

/** Home, signed in as the seed professional: confirm a request, close a past session, and a slot taken meanwhile. */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HomeTest {
    private val rule = createAndroidComposeRule<MainActivity>()
    @get:Rule val chain: RuleChain = RuleChain.outerRule(StandIns()).around(rule)

    private val pending = "appointments/${Seed.APPT_PENDING}"
    /**
     * Re-read on each use; the !! fails the test if the pending appointment has no slotId.
     */
    private val slotId get() = doc(pending).getString("slotId")!!
    private val slot get() = "appointmentSlots/$slotId"
    private val slotRef get() = db.collection("appointmentSlots").document(slotId)

    /** Taps [label] in the row of [patient], scrolled into view. */
    private fun tap(label: String, patient: String) {
        // Several rows carry the same buttons, so the node must also sit under an ancestor whose
        // text contains the patient's name.
        val node = hasText(label) and hasAnyAncestor(hasText(patient, substring = true))
        rule.waitText(patient)
        // The row may be off screen, so the single scrollable container scrolls until the matching
        // node is shown.
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(node)
        rule.onNode(node).performClick()
    }

    @Test
    fun confirmClaimsTheSlotAndTellsThePatient() {
        slotRef.delete().result  // no claim yet: confirming makes it
        tap("Confirmar", "María")
        rule.waitUntil(10_000) { Backend.notifications.any { it.kind == "confirmed" && it.apptId == Seed.APPT_PENDING } }
        assertEquals("confirmed", doc(pending).getString("status"))
        assertEquals(Seed.PATIENT_MARIA, doc(slot).getString("holderUid"))
    }

    @Test
    @Config(qualifiers = "w1000dp-h800dp")
    fun aWideWindowKeepsTheContentAt880dp() {
        rule.waitText(Seed.PRO_NAME)
        val width = rule.onNode(hasScrollToNodeAction()).getUnclippedBoundsInRoot().width
        // In a 1000 dp window the scrollable content must stay at most 880 dp wide; the message
        // reports the measured width.
        assertTrue("$width", width <= 880.dp)
    }

    @Test
    fun concludeClosesThePastSession() {
        tap("Concluir", "María")
        rule.waitUntil(10_000) { doc("appointments/${Seed.APPT_PAST_TO_CLOSE}").getString("status") == "completed" }
    }

    @Test
    fun confirmingASlotAnotherPatientHoldsChangesNothing() {
        slotRef.set(mapOf("profileId" to Seed.PROFILE_ID, "holderUid" to Seed.PATIENT_LUCIA)).result
        tap("Confirmar", "María")
        rule.waitUntil(10_000) { ShadowToast.getTextOfLatestToast() == "Ese horario ya lo tomó otra persona." }
        assertEquals("pending", doc(pending).getString("status"))
        assertEquals(Seed.PATIENT_LUCIA, doc(slot).getString("holderUid"))
        // No notification is recorded when the slot was already taken.
        assertTrue(Backend.notifications.isEmpty())
    }
}
