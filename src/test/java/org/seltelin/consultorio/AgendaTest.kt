/*
 * Drives the Agenda day planner on the next weekday. First it marks the 09:00 slot as busy on the
 * professional's own calendar and waits for a manual block starting then. Then it registers an
 * external session at 09:50 and checks that exactly one session is stored with that name, start
 * and blocking flag. Times are compared as epoch milliseconds in the system zone, built by at()
 * from the same day. Both slots are found by their text and scrolled to first.
 */
package org.seltelin.consultorio

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeUp
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import standin.Seed
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId

/** Agenda's day planner on the next workday: block an hour, then register an external session. */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")  // a phone: the session sheet is taller than the default 470dp screen
class AgendaTest {
    private val rule = createAndroidComposeRule<MainActivity>()
    /**
     * StandIns is the outer rule, so it is set up before the activity launches and torn down after
     * it closes.
     */
    @get:Rule val chain: RuleChain = RuleChain.outerRule(StandIns()).around(rule)

    /**
     * The first date after today that is not a weekend: on a Friday, Saturday and Sunday are
     * skipped, so Monday is used.
     */
    private val day = generateSequence(LocalDate.now().plusDays(1)) { it.plusDays(1) }
        .first { it.dayOfWeek != DayOfWeek.SATURDAY && it.dayOfWeek != DayOfWeek.SUNDAY }
    /**
     * "09:50" on the chosen day, in the system zone, as epoch milliseconds, which is the form the
     * stored starts are compared against.
     */
    private fun at(t: String) = day.atTime(LocalTime.parse(t)).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
    /**
     * A missing or non-list field gives an empty list. Each element is cast to a map, so a non-map
     * entry throws.
     */
    private fun list(path: String, field: String) = (doc(path).get(field) as? List<*>).orEmpty().map { it as Map<*, *> }

    /** Taps the free slot [t] of the chosen day, opening its sheet. */
    private fun openSlot(t: String) {
        // Both texts must match the same node, so only the row of time t that is still free
        // qualifies.
        val row = hasText(t) and hasText("Tocar para usar")
        // The row may lie outside the composed part of the scrolling list, so the container
        // scrolls to it before the click.
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(row)
        rule.onNode(row).performClick()
    }

    @Test
    fun blocksAnHourAndRegistersAnExternalSession() {
        rule.waitText("Agenda")
        // Excludes any "Agenda" inside the scrolling content, leaving the navigation entry.
        rule.onNode(hasText("Agenda") and !hasAnyAncestor(hasScrollToNodeAction())).performClick()
        // The next weekday can fall in the following month, for example after a Friday the 31st,
        // so the month view is advanced first.
        if (day.month != LocalDate.now().month) rule.onNodeWithContentDescription("Mes siguiente").performClick()
        // Limited to the scrolling content so that the day number does not match a digit elsewhere
        // on screen.
        rule.onNode(hasText("${day.dayOfMonth}") and hasAnyAncestor(hasScrollToNodeAction())).performClick()

        openSlot("09:00")
        rule.onNodeWithText("Ocupada en mi calendario").performClick()
        // The block counts only once a manual entry starts exactly at 09:00 of that day.
        rule.waitUntil(10_000) { list("professionalBusy/${Seed.PROFILE_ID}", "manual").any { it["start"] == at("09:00") } }
        rule.waitText("Apagada para Seltelin")

        openSlot("09:50")
        rule.onNode(hasSetTextAction() and hasText("Paciente o iniciales")).performTextInput("R. P.")
        rule.onNodeWithText("· 09:50", substring = true).performTouchInput { swipeUp() }  // the sheet opens half-way
        rule.onNodeWithText("Guardar").performClick()
        rule.waitUntil(10_000) { list("externalSessions/${Seed.PROFILE_ID}", "sessions").isNotEmpty() }
        val s = list("externalSessions/${Seed.PROFILE_ID}", "sessions").single()
        // All three values are compared in one list, so a failure shows them together.
        assertEquals(listOf("R. P.", at("09:50"), true), listOf(s["name"], s["start"], s["blocks"]))
    }
}
