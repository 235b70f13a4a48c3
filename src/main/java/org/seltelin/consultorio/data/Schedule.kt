/*
 * Holds schedule settings; skip defaults to empty, and minNotice defaults to 120.
 */
package org.seltelin.consultorio.data

data class Schedule(val days: List<Int>, val start: String, val end: String, val slotMinutes: Int,
                    val skip: List<String> = emptyList(), val minNotice: Int = 120)
