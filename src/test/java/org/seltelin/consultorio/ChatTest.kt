package org.seltelin.consultorio

import android.content.Context
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.google.firebase.Timestamp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode
import standin.Backend
import standin.Seed

/** Chats: reading a thread marks it read, sending reaches the appointment; the tab badge counts threads. */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ChatTest {
    private val rule = createAndroidComposeRule<MainActivity>()
    @get:Rule val chain: RuleChain = RuleChain.outerRule(StandIns()).around(rule)

    // The tab bar's badge is cleared from semantics by NavigationBarItem; Home's "Chats · n" shortcut shows the same count.
    private fun unread() = rule.onAllNodesWithText("Chats · ", substring = true).fetchSemanticsNodes()
        .map { it.config[SemanticsProperties.Text].joinToString() }

    /** A new message of Carlos (the patient) on [apptId], sent now. */
    private fun patientSays(apptId: String, text: String) {
        db.collection("appointments").document(apptId).collection("messages").add(mapOf(
            "senderUid" to Seed.PATIENT_CARLOS, "role" to "patient", "text" to text, "createdAt" to Timestamp.now())).result
    }

    private fun messages(apptId: String) =
        db.collection("appointments").document(apptId).collection("messages").get().result.documents

    @Test
    fun readingMarksTheThreadReadAndSendingReachesThePatient() {
        patientSays(Seed.APPT_TODAY_ONLINE, "Ya estoy listo.")
        rule.waitText("Chats · 1")
        rule.onNodeWithText("Chats · 1").performClick()
        rule.onNodeWithText("Carlos Ruiz").performClick()
        rule.waitText("Ya estoy listo.")
        val seen = rule.activity.getSharedPreferences("chats", Context.MODE_PRIVATE)
        assertTrue(seen.getLong(Seed.APPT_TODAY_ONLINE, 0) > 0)
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        rule.onNodeWithText("Inicio").performClick()
        rule.waitText("Contacto")  // Home's shortcuts
        assertEquals(emptyList<String>(), unread())

        rule.onAllNodesWithText("Chats")[0].performClick()
        rule.onNodeWithText("Carlos Ruiz").performClick()
        rule.onNode(hasSetTextAction()).performTextInput("Sí, te espero.")
        rule.onAllNodes(hasClickAction() and hasAnySibling(hasSetTextAction())).onLast().performClick()  // send (the back arrow shares its parent)
        rule.waitUntil(10_000) { Backend.notifications.any { it.kind == "message" } }
        // The thread holds both of Carlos's appointments; the reply goes to one of them, and he is told about that one.
        val to = listOf(Seed.APPT_TODAY_ONLINE, Seed.APPT_COMPLETED)
            .single { id -> messages(id).any { it.getString("role") == "pro" && it.getString("text") == "Sí, te espero." } }
        assertTrue(Backend.notifications.any { it.kind == "message" && it.apptId == to })
    }

    @Test
    fun badgeCountsThreadsNotAppointments() {
        patientSays(Seed.APPT_TODAY_ONLINE, "Hola")
        patientSays(Seed.APPT_COMPLETED, "Gracias por la sesión")
        rule.waitText("Chats · ")
        rule.waitForIdle()
        assertEquals(listOf("Chats · 1"), unread())
    }
}
