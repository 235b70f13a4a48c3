package org.seltelin.consultorio.ui

import androidx.compose.runtime.MutableState

import java.time.LocalDate

/** Click da celula de data: seleciona a data `d`. */
internal class DateCellClick(val d: LocalDate, val date: MutableState<LocalDate?>) : () -> Unit {
    override fun invoke() {
        // Replaces any earlier date, including null, so clicking the same date again keeps it
        // selected.
        date.value = d
    }
}
