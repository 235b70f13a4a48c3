/*
 * Edits the care of today's online appointment, opened through openAppt. The first test saves a
 * treatment twice and checks that the main document carries the latest version while history keeps
 * one document per version, the first one left unchanged. The second searches psychiatrists, sends
 * a referral to the one found, and checks both the stored referral and the notification to the
 * patient.
 */
package org.seltelin.consultorio

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode
import org.seltelin.consultorio.data.MED_SCHEDULES
import standin.Backend
import standin.Seed

/** Treatment and referral, opened from the detail of today's online appointment. */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CareTest {
    private val rule = createEmptyComposeRule()
    /**
     * StandIns wraps the compose rule, so it is in place before openAppt launches the activity.
     */
    @get:Rule val chain: RuleChain = RuleChain.outerRule(StandIns()).around(rule)

    /**
     * Compose exposes a field's label as its text, so the label finds the empty field.
     */
    private fun type(label: String, text: String) = rule.onNode(hasSetTextAction() and hasText(label)).performTextInput(text)

    @Test
    fun savesTreatmentVersionsKeepingTheHistory() {
        // One treatment document per profile and patient pair, with versions stored under history.
        val path = "treatments/${Seed.PROFILE_ID}_${Seed.PATIENT_CARLOS}"
        rule.openAppt(Seed.APPT_TODAY_ONLINE)
        rule.tap(" Indicar medicamentos")
        rule.see("primera indicación")
        type("Medicamento y presentación", "Sertralina 50 mg")
        type("Dosis (cuánto cada vez)", "1 tableta")
        // Picks the first schedule option by its own text.
        rule.tap(MED_SCHEDULES[0])
        type("Indicaciones generales (opcional)", "Tomar con alimentos.")
        rule.tap("Guardar")
        // The first save sets version to 1.
        rule.waitUntil(10_000) { doc(path).getLong("version") == 1L }
        assertEquals("Tomar con alimentos.", doc(path).getString("indications"))
        // History document 1 keeps the meds as saved, with one medicine.
        assertEquals("Sertralina 50 mg", (doc("$path/history/1").get("meds") as List<*>).map { (it as Map<*, *>)["name"] }.single())

        rule.tap(" Indicar medicamentos")
        rule.see("versión 1")
        // The dose field now holds version 1's value, so it is found by that text.
        rule.onNode(hasSetTextAction() and hasText("1 tableta")).performTextReplacement("2 tabletas")
        type("¿Qué cambió?", "Subimos la dosis.")
        rule.tap("Guardar")
        rule.waitUntil(10_000) { doc(path).getLong("version") == 2L }
        // Both versions remain in history after the second save.
        assertEquals(listOf(1L, 2L), db.collection("$path/history").get().result.documents.mapNotNull { it.getLong("version") }.sorted())
        assertEquals("Subimos la dosis.", doc("$path/history/2").getString("changeNote"))
        // The old version keeps its old dose after the edit.
        assertEquals("1 tableta", (doc("$path/history/1").get("meds") as List<*>).map { (it as Map<*, *>)["dose"] }.single())
    }

    @Test
    fun sendsAReferralToTheChosenPsychiatrist() {
        rule.openAppt(Seed.APPT_TODAY_ONLINE)
        rule.tap(" Recomendar un psiquiatra")
        rule.see("Dr. Jorge Ramírez")
        // The search box is the first editable field.
        val search = rule.onAllNodes(hasSetTextAction())[0]
        search.performTextInput("Monterrey")
        // A city with no psychiatrist shows the empty result.
        rule.see("No encontramos psiquiatras")
        search.performTextReplacement("Coyoacán")
        rule.tap("Dr. Jorge Ramírez")
        // This choice is stored as urgency "pronto", as checked below.
        rule.tap("Necesito prioridad")
        type("Mensaje para tu paciente (opcional)", "Una valoración ayudaría con el sueño.")
        rule.tap("  Enviar sugerencia")
        // The referral notification goes to Carlos, the appointment's patient.
        rule.waitUntil(10_000) { Backend.notifications.any { it.kind == "referral" && it.to == Seed.PATIENT_CARLOS } }
        val r = db.collection("referrals").get().result.documents.single()
        assertEquals(Seed.PSYCHIATRIST_ID, r.getString("targetProfileId"))
        assertEquals("Una valoración ayudaría con el sueño.", r.getString("note"))
        assertEquals("pronto", r.getString("urgency"))
    }
}
