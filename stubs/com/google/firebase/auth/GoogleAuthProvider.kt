// Stand-in for Firebase Authentication's AuthCredential and GoogleAuthProvider (com.google.firebase:firebase-auth):
// a Google credential carries the Google ID token, read here as an unsigned JWT whose payload names the account.
package com.google.firebase.auth

import org.json.JSONObject
import java.util.Base64

abstract class AuthCredential internal constructor()

object GoogleAuthProvider {
    @JvmStatic fun getCredential(idToken: String?, @Suppress("UNUSED_PARAMETER") accessToken: String?): AuthCredential =
        GoogleAuthCredential(idToken)
}

internal class GoogleAuthCredential(private val idToken: String?) : AuthCredential() {
    /** The payload's e-mail when the token is a Google-issued JWT, else null. */
    fun email(): String? = runCatching {
        val payload = JSONObject(String(Base64.getUrlDecoder().decode(idToken!!.split('.')[1]), Charsets.UTF_8))
        payload.getString("email").takeIf { payload.optString("iss") == "https://accounts.google.com" }
    }.getOrNull()
}
