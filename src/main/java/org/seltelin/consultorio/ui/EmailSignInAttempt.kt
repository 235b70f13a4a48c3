/*
 * Signs in with email and password through Repo, reports any failure to msg as a Spanish message,
 * then calls busy(false); a successful sign-in sends nothing to msg.
 */
package org.seltelin.consultorio.ui

import com.google.firebase.auth.FirebaseAuthException

import org.seltelin.consultorio.data.Repo

suspend fun signInWithEmail(
    email: String,
    password: String,
    msg: (String?) -> Unit,
    busy: (Boolean) -> Unit
) {
    try {
        Repo.signIn(email, password)
    } catch (e: FirebaseAuthException) {
        // Codes containing INVALID, WRONG or NOT_FOUND, such as ERROR_WRONG_PASSWORD, count as a
        // credential mismatch; any other code is shown as it is.
        msg(if (
            listOf("INVALID", "WRONG", "NOT_FOUND").any { e.errorCode.contains(it) }
        ) {
            "El correo o la contraseña no coinciden."
        } else {
            "No pudimos iniciar sesión (${e.errorCode})."
        })
    } catch (e: Exception) {
        msg("No pudimos iniciar sesión. Revisa tu conexión.")
    }
    busy(false)
}
