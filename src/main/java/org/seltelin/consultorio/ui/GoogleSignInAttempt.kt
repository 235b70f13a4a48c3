/*
 * Runs Google sign-in through Repo with the Android context, sends a Spanish message to msg for
 * each kind of failure, then calls busy(false). Catch order matters here: cancellation and
 * no-credential are subclasses of GetCredentialException, so they must come before it, and a
 * cancel produces no message.
 */
package org.seltelin.consultorio.ui

import android.content.Context

import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.NoCredentialException

import com.google.firebase.auth.FirebaseAuthException

import org.seltelin.consultorio.data.Repo

suspend fun signInWithGoogle(
    ctx: Context,
    msg: (String?) -> Unit,
    busy: (Boolean) -> Unit
) {
    try {
        Repo.signInWithGoogle(ctx)
    } catch (e: GetCredentialCancellationException) {
        // El usuario canceló el sheet — no es un error
    } catch (e: NoCredentialException) {
        msg("No hay una cuenta de Google en este teléfono. Agrégala en Ajustes › Cuentas o entra con tu correo.")
    } catch (e: GetCredentialException) {
        // A message containing 28444 or "developer console" (in any case) gets the SHA-1
        // registration hint. Otherwise the message is shown, or the exception type when the
        // message is null.
        msg(when {
            (e.message ?: "").contains("28444") ||
                    (e.message ?: "").contains("developer console", ignoreCase = true) ->
                "Falta registrar la app de Android en Firebase (huella SHA-1). Mientras, entra con tu correo."
            else -> "No pudimos abrir Google: ${e.message ?: e.type}"
        })
    } catch (e: FirebaseAuthException) {
        msg("Google no se pudo usar con Seltelin (${e.errorCode}).")
    } catch (e: Exception) {
        msg("No pudimos iniciar sesión con Google. Revisa tu conexión.")
    }
    busy(false)
}
