package org.seltelin.consultorio.ui

import androidx.compose.runtime.MutableState

/** Click da pilula de dia-da-semana: seleciona o dia `d`. */
internal class WeekdayPillClick(val d: Int, val weekday: MutableState<Int>) : () -> Unit {
    /**
     * Overwrites the selection, so clicking the already-selected day keeps it selected.
     */
    override fun invoke() {
        weekday.value = d
    }
}
