// Stand-in for Firebase Authentication's client (com.google.firebase:firebase-auth, not served here): signs in
// against the accounts of AuthAccounts.kt (the sign-in service's side), keeps the signed-in user, hands out ID
// tokens from standin.IdTokens, and tells auth state listeners on the main looper, as the real client does.
package com.google.firebase.auth

import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseException
import java.util.concurrent.CopyOnWriteArrayList

class FirebaseAuth private constructor() {
    fun interface AuthStateListener {
        fun onAuthStateChanged(auth: FirebaseAuth)
    }

    @Volatile var currentUser: FirebaseUser? = null
        private set
    private val listeners = CopyOnWriteArrayList<AuthStateListener>()

    fun signInWithEmailAndPassword(email: String, password: String): Task<AuthResult> {
        val account = AuthAccounts.byEmail(email) ?: return Tasks.forException(FirebaseAuthException("ERROR_USER_NOT_FOUND",
            "There is no user record corresponding to this identifier. The user may have been deleted."))
        if (account.password != password) return Tasks.forException(FirebaseAuthException("ERROR_WRONG_PASSWORD",
            "The password is invalid or the user does not have a password."))
        return signIn(account)
    }

    /** A Google credential signs in the account linked to the Google e-mail its ID token names. */
    fun signInWithCredential(credential: AuthCredential): Task<AuthResult> {
        val account = (credential as? GoogleAuthCredential)?.email()?.let { AuthAccounts.byGoogleEmail(it) }
            ?: return Tasks.forException(FirebaseAuthException("ERROR_INVALID_CREDENTIAL",
                "The supplied auth credential is malformed or has expired."))
        return signIn(account)
    }

    fun sendPasswordResetEmail(email: String): Task<Void> {
        if (AuthAccounts.byEmail(email) == null) return Tasks.forException(FirebaseAuthException("ERROR_USER_NOT_FOUND",
            "There is no user record corresponding to this identifier. The user may have been deleted."))
        AuthAccounts.resets += email
        return Tasks.forResult(null)
    }

    fun signOut() {
        currentUser = null
        listeners.forEach(::tell)
    }

    /** Told at once, then on every sign-in and sign-out. */
    fun addAuthStateListener(listener: AuthStateListener) {
        listeners += listener
        tell(listener)
    }

    fun removeAuthStateListener(listener: AuthStateListener) {
        listeners -= listener
    }

    private fun signIn(account: AuthAccounts.Account): Task<AuthResult> {
        val user = FirebaseUser(account.uid, account.email)
        currentUser = user
        listeners.forEach(::tell)
        return Tasks.forResult(AuthResult(user))
    }

    private fun tell(listener: AuthStateListener) {
        Handler(Looper.getMainLooper()).post { if (listener in listeners) listener.onAuthStateChanged(this) }
    }

    /** Stand-in only: signed out, listeners dropped, accounts and reset requests gone (used by standin.Seed). */
    internal fun reset() {
        listeners.clear()
        currentUser = null
        AuthAccounts.clear()
    }

    companion object {
        private val instance = FirebaseAuth()
        @JvmStatic fun getInstance() = instance
    }
}

class FirebaseUser internal constructor(val uid: String, val email: String?) {
    private var token: String? = null

    /** Reuses the last token while it is valid, like the real client's cache. */
    @Synchronized fun getIdToken(forceRefresh: Boolean): Task<GetTokenResult> {
        if (forceRefresh || standin.IdTokens.verify(token) == null) token = standin.IdTokens.issue(uid)
        return Tasks.forResult(GetTokenResult(token))
    }
}

class AuthResult internal constructor(val user: FirebaseUser)

class GetTokenResult internal constructor(val token: String?)

class FirebaseAuthException(val errorCode: String, message: String) : FirebaseException(message)
