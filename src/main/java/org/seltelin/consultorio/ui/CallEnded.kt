package org.seltelin.consultorio.ui

/**
 * Data class, so instances with equal apptId and alone compare equal.
 */
private data class CallEnded(val apptId: String, val alone: Boolean)
