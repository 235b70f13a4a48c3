/*
 * Draws one date pill for the item at index, which must be a LocalDate. The pill shows the day
 * name, formatted with ES and cut to three letters, and the day number. It is selected when date
 * holds that day, and a click stores the day in date.
 */
package org.seltelin.consultorio.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter

import org.seltelin.consultorio.data.Busy

@Composable
fun DateItemContent(items: List<Any?>, slots: List<String>, date: MutableState<LocalDate?>, zone: ZoneId, len: Int, busy: MutableState<Busy?>,
        index: Int
    ) {
        val d = items[index] as LocalDate
        val dLbl = d.format(DateTimeFormatter.ofPattern("EEE", ES)).take(3)
        val dNum = d.dayOfMonth.toString()
        val dSel = date.value == d
        // quantidade de horarios ocupados manualmente nesta data
        var blocked = 0
        for (s in slots) {
            // Each slot for which manualHit returns non-null adds one to the pill's blocked count.
            if (manualHit(zone, len, busy, d, s) != null) ++blocked
        }
        val onClick = remember(d) { DateCellClick(d, date) }
        DayPill(dLbl, dNum, dSel, blocked, onClick)
}
