package org.seltelin.consultorio.ui

import androidx.compose.runtime.MutableState

import com.google.firebase.auth.FirebaseAuthException

import org.seltelin.consultorio.data.Repo

private suspend fun emailSignInAttempt(
    email: MutableState<String>,
    password: MutableState<String>,
    msg: MutableState<String?>,
    busy: MutableState<Boolean>
) {
    try {
        Repo.signIn(email.value, password.value)
    } catch (e: FirebaseAuthException) {
        // Codes containing INVALID, WRONG or NOT_FOUND share one message, which doesn't reveal
        // whether the email or the password failed.
        msg.value = if (
            listOf("INVALID", "WRONG", "NOT_FOUND").any { e.errorCode.contains(it) }
        ) {
            "El correo o la contraseña no coinciden."
        } else {
            "No pudimos iniciar sesión (${e.errorCode})."
        }
    } catch (e: Exception) {
        msg.value = "No pudimos iniciar sesión. Revisa tu conexión."
    }
    // Cleared after success and after every caught exception.
    busy.value = false
}
