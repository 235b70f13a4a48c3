/*
 * Holds one treatment version with a change note and a nullable Instant.
 */
package org.seltelin.consultorio.data

import java.time.Instant

data class TreatmentVersion(val version: Int, val meds: List<Med>, val changeNote: String, val at: Instant?)
