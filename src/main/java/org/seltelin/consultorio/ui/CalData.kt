/*
 * Bundles a profile, appointments grouped by day, a date set and an off-day predicate.
 */
package org.seltelin.consultorio.ui

import java.time.LocalDate

import org.seltelin.consultorio.data.Appt
import org.seltelin.consultorio.data.Profile

internal class CalData(
    val p: Profile,
    val byDay: Map<LocalDate, List<Appt>>,
    val ext: Set<LocalDate>,
    val isOff: (LocalDate) -> Boolean,
)
