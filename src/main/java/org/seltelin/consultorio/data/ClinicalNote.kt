/*
 * Ties a note's text to an appointment id, with an optional creation time.
 */
package org.seltelin.consultorio.data

import java.time.Instant

data class ClinicalNote(
    val id: String,
    val apptId: String,
    val text: String,
    val createdAt: Instant?
)
