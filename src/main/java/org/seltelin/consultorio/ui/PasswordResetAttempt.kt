package org.seltelin.consultorio.ui

import androidx.compose.runtime.MutableState

import org.seltelin.consultorio.data.Repo

private suspend fun passwordResetAttempt(
    email: MutableState<String>,
    msg: MutableState<String?>
) {
    // The confirmation is shown only if resetPassword returns without throwing. Any Throwable
    // gives the generic failure.
    msg.value = try {
        Repo.resetPassword(email.value)
        "Te enviamos un correo para cambiar tu contraseña."
    } catch (e: Throwable) {
        "No pudimos enviar el correo."
    }
}
