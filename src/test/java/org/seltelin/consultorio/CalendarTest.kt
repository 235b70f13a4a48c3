/*
 * Tests the calendar settings and busy hours that the app writes to the professionalBusy and
 * professionalPrivate documents of the seeded profile. One test serves an iCal feed from a local
 * HTTP server, rejects a non-calendar page, then connects and disconnects the real feed. Others
 * renew the feed link, add and remove a manual block, and set dated and weekly busy hours. busy
 * and priv are getters, so each assertion reads the document anew.
 */
package org.seltelin.consultorio

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import standin.Seed

/** Calendar settings and busy hours: an ICS calendar served here, manual blocks, and weekly / dated busy hours. */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [MainLooperToast::class])
class CalendarTest {
    /**
     * StandIns, as the outer rule, is set up before this rule launches MainActivity.
     */
    private val rule = createAndroidComposeRule<MainActivity>()
    @get:Rule val chain: RuleChain = RuleChain.outerRule(StandIns()).around(rule)
    private val busy get() = doc("professionalBusy/${Seed.PROFILE_ID}")
    private val priv get() = doc("professionalPrivate/${Seed.PROFILE_ID}")

    /**
     * Opens the given settings row and waits for the given text to show.
     */
    private fun open(row: String, shows: String) = rule.openMiConsulta(row, shows)

    /**
     * Scrolls first, because the target may lie below the visible part of the settings column.
     */
    private fun tap(text: String) = rule.onNodeWithText(text).performScrollTo().performClick()

    @Test
    fun connectsACalendarServedHere() {
        // Two days ahead in UTC, cut to the hour, so the Z-suffixed timestamps below match the
        // stored millis exactly.
        val start = ZonedDateTime.now(ZoneOffset.UTC).plusDays(2).truncatedTo(ChronoUnit.HOURS)
        val fmt = DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss'Z'")
        // One one-hour event with CRLF line endings, as the iCalendar format requires.
        val ics = "BEGIN:VCALENDAR\r\nVERSION:2.0\r\nBEGIN:VEVENT\r\nUID:1@aqui\r\nSUMMARY:Supervisión\r\n" +
            "DTSTART:${start.format(fmt)}\r\nDTEND:${start.plusHours(1).format(fmt)}\r\nEND:VEVENT\r\nEND:VCALENDAR\r\n"
        // Port 0 lets the system pick a free port, which is read back below.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { ex ->
                val body = (if (ex.requestURI.path.endsWith(".ics")) ics else "<html>Hola</html>").toByteArray()
                // The length is given exactly, so the client reads the whole body.
                ex.sendResponseHeaders(200, body.size.toLong()); ex.responseBody.use { it.write(body) }
            }
            start()
        }
        // finally stops the server even when an assertion fails.
        try {
            val base = "http://127.0.0.1:${server.address.port}"
            open("Calendario y días libres", "Conectar")
            // The URL field is the first editable node on this screen.
            val field = rule.onAllNodes(hasSetTextAction()).onFirst()
            // A page that is not a calendar: its message shows and nothing is stored.
            field.performTextReplacement("$base/inicio")
            tap("Conectar")
            // The rejection is reported only as a toast, so the test polls the latest toast text.
            rule.waitUntil(10_000) { ShadowToast.getTextOfLatestToast() == "Ese enlace no es un calendario iCal (.ics)." }
            assertFalse(busy.exists())
            assertNull(priv.getString("icsUrl"))

            field.performTextReplacement("$base/agenda.ics")
            tap("Conectar")
            rule.waitText("Conectado · 1 bloques ocupados")
            // The event is stored as a flat list of its start and end in epoch milliseconds.
            assertEquals(listOf(start.toInstant().toEpochMilli(), start.plusHours(1).toInstant().toEpochMilli()), busy.get("blocks"))
            assertEquals("$base/agenda.ics", priv.getString("icsUrl"))
            tap("Desconectar")
            // Disconnecting stores an empty string, not a removed field, and clears the blocks.
            rule.waitUntil(5_000) { priv.getString("icsUrl") == "" }
            assertEquals(emptyList<Long>(), busy.get("blocks"))
        } finally { server.stop(0) }
    }

    @Test
    fun feedLinkIsRenewed() {
        open("Calendario y días libres", "Copiar enlace")
        // The feed document is keyed by the token itself.
        val old = priv.getString("feedToken")!!
        assertTrue(doc("calendarFeeds/$old").exists())
        tap("Crear enlace nuevo (el anterior deja de funcionar)")
        // Waits for a token different from the old one, since renewal is asynchronous.
        rule.waitUntil(5_000) { priv.getString("feedToken") != old }
        assertTrue(doc("calendarFeeds/${priv.getString("feedToken")}").exists())
        // The old token's feed document is deleted, so the previous link stops working.
        assertFalse(doc("calendarFeeds/$old").exists())
    }

    @Test
    fun manualBlockIsAddedAndRemoved() {
        open("Calendario y días libres", "Elegir fechas")
        tap("Elegir fechas")
        // Today as the date picker labels its days: full month name, day and year, in the US
        // locale.
        val today = LocalDate.now().format(DateTimeFormatter.ofPattern("MMMM d, yyyy", Locale.US))
        // Substring and clickable together select the day cell and not a header that shows the
        // same date.
        rule.onNode(hasText(today, substring = true) and hasClickAction()).performClick()
        rule.onNodeWithText("Listo").performClick()
        rule.onNode(hasText("Motivo (opcional)") and hasSetTextAction()).performTextReplacement("Congreso")
        tap("Bloquear")
        // Exactly one manual block after choosing a single date.
        rule.waitUntil(5_000) { (busy.get("manual") as? List<*>)?.size == 1 }
        assertEquals("Congreso", ((busy.get("manual") as List<*>)[0] as Map<*, *>)["label"])
        rule.onNodeWithContentDescription("Quitar bloqueo").performScrollTo().performClick()
        rule.waitUntil(5_000) { (busy.get("manual") as List<*>).isEmpty() }
    }

    /**
     * In this screen, the first "9:00" belongs to the weekly grid and the second to the chosen
     * date, as the indices below rely on.
     */
    @Test
    fun busyHoursOnADateAndWeekly() {
        open("Horas ocupadas", "Cada semana")
        // Tomorrow's 9:00 is blocked on its own, as a manual block of one session.
        val tomorrow = LocalDate.now().plusDays(1)
        rule.onNodeWithText("Elige una fecha para ver sus horas.").performScrollTo()
        // onFirst, because the day number can also match another visible number.
        rule.onAllNodes(hasText(tomorrow.dayOfMonth.toString()) and hasClickAction()).onFirst().performClick()
        rule.onAllNodesWithText("9:00")[1].performScrollTo().performClick()
        val at = tomorrow.atTime(9, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
        rule.waitUntil(5_000) { (busy.get("manual") as? List<*>)?.size == 1 }
        // One 50-minute session: a 09:00 start ends 50 × 60,000 = 3,000,000 ms later. The stored
        // label is "Ocupado".
        assertEquals(mapOf("start" to at, "end" to at + 50 * 60_000L, "label" to "Ocupado"), (busy.get("manual") as List<*>)[0])
        // Every week, today's weekday.
        rule.onAllNodesWithText("9:00")[0].performScrollTo().performClick()
        // ISO weekdays run from Monday 1 to Sunday 7. The % 7 maps Sunday to 0 and leaves Monday
        // to Saturday as 1 to 6, which is the numbering compared against the stored day.
        val day = (LocalDate.now().dayOfWeek.value % 7).toLong()
        rule.waitUntil(5_000) { busy.get("weekly") == listOf(mapOf("day" to day, "start" to "09:00", "end" to "09:50")) }
    }
}
