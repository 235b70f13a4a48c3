/*
 * Marks a labelled time span given by its start and end values.
 */
package org.seltelin.consultorio.data

data class ManualBlock(
    val start: Long,
    val end: Long,
    val label: String
)
