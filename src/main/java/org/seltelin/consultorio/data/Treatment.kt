/*
 * Holds a treatment version with medications, indications and a nullable Firebase timestamp.
 */
package org.seltelin.consultorio.data

import com.google.firebase.Timestamp

data class Treatment(val version: Int, val meds: List<Med>, val indications: String, val createdAt: Timestamp?)
