/*
 * Removes the given auth state listener from Repo.auth when the DisposableEffect that returned
 * this result is disposed.
 */
package org.seltelin.consultorio.ui

import androidx.compose.runtime.DisposableEffectResult
import com.google.firebase.auth.FirebaseAuth
import org.seltelin.consultorio.data.Repo

internal class AuthListenerDisposable(
    private val listener: FirebaseAuth.AuthStateListener
) : DisposableEffectResult {

    override fun dispose() {
        Repo.auth.removeAuthStateListener(listener)
    }
}
