/*
 * Asks Repo to send a password-reset email and reports success, or any thrown failure, to msg in
 * Spanish.
 */
package org.seltelin.consultorio.ui

import org.seltelin.consultorio.data.Repo

suspend fun sendPasswordReset(
    email: String,
    msg: (String?) -> Unit
) {
    msg(try {
        Repo.resetPassword(email)
        "Te enviamos un correo para cambiar tu contraseña."
    } catch (e: Throwable) {
        "No pudimos enviar el correo."
    })
}
