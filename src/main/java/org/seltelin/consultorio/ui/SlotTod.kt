package org.seltelin.consultorio.ui

/** Franja horaria. */
enum class SlotTod { Amanecer, Dia, Tarde, Noche }
