/*
 * Holds an apptId and alone flag; equality compares both values.
 */
package org.seltelin.consultorio.ui

data class CallEnded(val apptId: String, val alone: Boolean)
