package org.seltelin.consultorio.ui

import kotlin.Unit

import org.seltelin.consultorio.data.Appt

/** Opens the given appointment by passing its id to `onOpen`. */
private class OpenApptAction12(
    private val onOpen: Function1<String, Unit>,
    private val appt: Appt,
) : Function0<Unit> {
    /**
     * Sends the id of the Appt given at construction on every call.
     */
    override fun invoke() {
        onOpen(appt.id)
    }
}
