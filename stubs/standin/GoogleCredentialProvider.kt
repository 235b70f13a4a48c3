// Stand-in for the Google account provider on the phone (what Google Play services answers to Sign in with
// Google): androidx.credentials finds it through the manifest's CREDENTIAL_PROVIDER_KEY meta-data when the
// platform has no credential service, and it answers with a Google ID token for the first Google account on the
// device (Device.googleAccounts). The token is unsigned; the Auth stand-in reads its payload.
package standin

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.CancellationSignal
import android.os.IBinder
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CreateCredentialRequest
import androidx.credentials.CreateCredentialResponse
import androidx.credentials.CredentialManagerCallback
import androidx.credentials.CredentialProvider
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.exceptions.ClearCredentialException
import androidx.credentials.exceptions.CreateCredentialException
import androidx.credentials.exceptions.CreateCredentialUnsupportedException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.NoCredentialException
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import java.util.Base64
import java.util.concurrent.Executor
import org.json.JSONObject

class GoogleCredentialProvider(@Suppress("UNUSED_PARAMETER") context: Context) : CredentialProvider {
    override fun isAvailableOnDevice() = true

    override fun onGetCredential(
        context: Context,
        request: GetCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<GetCredentialResponse, GetCredentialException>,
    ) {
        val clientId = request.credentialOptions.firstNotNullOfOrNull {
            (it as? GetSignInWithGoogleOption)?.serverClientId ?: (it as? GetGoogleIdOption)?.serverClientId
        }
        val account = Device.googleAccounts.firstOrNull()
        executor.execute {
            if (clientId == null || account == null) callback.onError(NoCredentialException())
            else callback.onResult(GetCredentialResponse(GoogleIdTokenCredential.Builder()
                .setId(account.email).setDisplayName(account.name).setIdToken(idToken(clientId, account)).build()))
        }
    }

    override fun onCreateCredential(
        context: Context,
        request: CreateCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException>,
    ) {
        executor.execute { callback.onError(CreateCredentialUnsupportedException("Las cuentas de Google no guardan credenciales.")) }
    }

    override fun onClearCredential(
        request: ClearCredentialStateRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<Void?, ClearCredentialException>,
    ) {
        executor.execute { callback.onResult(null) }
    }

    /** header.payload. with an empty signature ("alg": "none"). */
    private fun idToken(clientId: String, a: GoogleAccount): String {
        fun part(o: JSONObject) = Base64.getUrlEncoder().withoutPadding().encodeToString(o.toString().toByteArray())
        val payload = JSONObject(mapOf("iss" to "https://accounts.google.com", "aud" to clientId, "sub" to a.sub, "email" to a.email, "name" to a.name))
        return part(JSONObject(mapOf("alg" to "none", "typ" to "JWT"))) + "." + part(payload) + "."
    }
}

/** The manifest <service> whose meta-data names [GoogleCredentialProvider]; it is never bound. */
class GoogleCredentialProviderHolder : Service() {
    override fun onBind(intent: Intent?): IBinder? = null
}
