// Stand-in only (no such class in firebase-auth): the accounts that the real Firebase Authentication service keeps on
// its servers, and the password-reset mails it sends. standin.Seed fills it; tests may add accounts and read the mails.
package com.google.firebase.auth

import java.util.concurrent.CopyOnWriteArrayList

object AuthAccounts {
    class Account(val uid: String, val email: String, val password: String, val googleEmail: String?)

    private val accounts = CopyOnWriteArrayList<Account>()
    internal val resets = CopyOnWriteArrayList<String>()

    /** E-mails a password-reset mail was sent to, oldest first. */
    val passwordResets: List<String> get() = resets.toList()

    /** googleEmail: the Google account linked to this one, if any. */
    fun add(uid: String, email: String, password: String, googleEmail: String? = null) {
        accounts += Account(uid, email, password, googleEmail)
    }

    internal fun byEmail(email: String) = accounts.firstOrNull { it.email.equals(email, ignoreCase = true) }

    internal fun byGoogleEmail(email: String) = accounts.firstOrNull { it.googleEmail.equals(email, ignoreCase = true) }

    internal fun clear() {
        accounts.clear()
        resets.clear()
    }
}
