/*
 * Holds a weekly block as a day number with start and end strings.
 */
package org.seltelin.consultorio.data

data class WeeklyBlock(val day: Int, val start: String, val end: String)
