package org.seltelin.consultorio.ui

/** Estado de un slot. */
private enum class SlotState { Free, Off, Weekly, Appt, Past }
