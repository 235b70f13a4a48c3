/*
 * Describes one medication entry; omitted fields default to empty text, a daily morning schedule
 * and 30 days.
 */
package org.seltelin.consultorio.data

data class Med(
    val name: String = "",
    val dose: String = "",
    val schedule: String = "Cada 24 horas, en la mañana",
    val days: Int = 30,
    val notes: String = ""
)
