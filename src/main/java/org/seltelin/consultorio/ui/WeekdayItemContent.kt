/*
 * Draws one weekday pill from the (day number, label) pair at index. It shows the label cut to
 * three letters and is selected when weekday matches. It also shows how many of busy's weekly
 * entries fall on that day, and a click stores the day.
 */
package org.seltelin.consultorio.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import org.seltelin.consultorio.data.Busy

@Composable
fun WeekdayItemContent(items: List<Any?>, weekday: MutableState<Int>, busy: MutableState<Busy?>,
        index: Int
    ) {
        val (dw, dLbl) = items[index] as Pair<Int, String>
        val sel = weekday.value == dw
        // Throws NullPointerException while busy still holds null.
        val b = busy.value!!
        // quantidade de blocos semanais neste dia
        val n = b.weekly.count { it.day == dw }
        val onClick = remember(dw) { WeekdayPillClick(dw, weekday) }
        DayPill(dLbl.take(3), null, sel, n, onClick)
}
