package org.seltelin.consultorio.data

import android.content.Context
import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.tasks.await
import org.seltelin.consultorio.work.Push

object Repo {
    val db get() = FirebaseFirestore.getInstance()
    val auth get() = FirebaseAuth.getInstance()

    // photo lookups, cached in memory; failed lookups are cached as ""
    private val photoCache = mutableMapOf<String, String>()

    /**
     * Prefixes keep professional and patient ids apart in the shared cache, so the same id can't
     * return the other kind's photo. A cached "" is never looked up again while the process lives.
     */
    suspend fun proPhoto(profileId: String): String = photoCache.getOrPut("p:$profileId") {
        try { db.collection("professionalProfiles").document(profileId).get().await().getString("photoUrl") ?: "" } catch (_: Throwable) { "" }
    }

    suspend fun patientPhoto(uid: String): String = photoCache.getOrPut("u:$uid") {
        try { db.collection("userProfiles").document(uid).get().await().getString("avatarUrl") ?: "" } catch (_: Throwable) { "" }
    }

    // ----- auth -----

    suspend fun signIn(email: String, password: String) {
        // Only the email is trimmed, because spaces in a password count.
        auth.signInWithEmailAndPassword(email.trim(), password).await()
    }

    private const val GOOGLE_WEB_CLIENT_ID = "YOUR_WEB_CLIENT_ID.apps.googleusercontent.com"

    /** Sign in with the system Google account chooser (Credential Manager → Firebase credential). */
    suspend fun signInWithGoogle(activity: Context) {
        val option = GetSignInWithGoogleOption.Builder(GOOGLE_WEB_CLIENT_ID).build()
        val request = GetCredentialRequest.Builder().addCredentialOption(option).build()
        val manager = CredentialManager.create(activity)
        val result = manager.getCredential(activity, request)
        val credential = result.credential
        if (credential is CustomCredential && credential.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL) {
            val google = GoogleIdTokenCredential.createFrom(credential.data)
            // Firebase needs only the ID token, so no access token is passed.
            val firebaseCredential = GoogleAuthProvider.getCredential(google.idToken, null)
            auth.signInWithCredential(firebaseCredential).await()
        } else {
            throw IllegalStateException("Credencial no reconocida")
        }
    }

    suspend fun resetPassword(email: String) {
        auth.sendPasswordResetEmail(email.trim()).await()
    }

    fun signOut() = Push.signOut()

    /** Find a professional profile owned by this user. */
    suspend fun findProfile(uid: String): Profile? {
        val owners = db.collection("professionalProfileOwners")
            .whereEqualTo("ownerUid", uid).limit(1).get().await()
        // No owner document means no profile. If several match, only the first is used.
        val profileId = owners.documents.firstOrNull()?.id ?: return null
        val doc = db.collection("professionalProfiles").document(profileId).get().await()
        // The owner document may point to a profile that no longer exists, which also gives null.
        return if (doc.exists()) doc.toProfile() else null
    }

    // ----- appointments -----

    /** One-shot read of all appointments for a profile. */
    suspend fun appointmentsOnce(profileId: String): List<Appt> =
        db.collection("appointments").whereEqualTo("profileId", profileId).get().await()
            .documents.map { it.toAppt() }.sortedBy { it.start }

    /** Live flow of a professional's appointments. */
    fun appointments(profileId: String): Flow<List<Appt>> = callbackFlow {
        val reg = db.collection("appointments")
            .whereEqualTo("profileId", profileId)
            .addSnapshotListener { snap, err ->
                if (err != null) { close(err); return@addSnapshotListener }
                // The query has no order, so each snapshot is sorted by start here. A null
                // snapshot gives an empty list.
                val list = snap?.documents?.map { it.toAppt() }?.sortedBy { it.start } ?: emptyList()
                trySend(list)
            }
        // This keeps the flow open until the collector cancels, then removes the Firestore
        // listener.
        awaitClose { reg.remove() }
    }

}
