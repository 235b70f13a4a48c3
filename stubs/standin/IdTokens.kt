// Stand-in for Firebase ID tokens (JWTs that Firebase Authentication signs and the web backend verifies): here
// "base64url(uid).expiryMillis.HMAC-SHA256" under a key made per process, valid for an hour like the real ones.
package standin

import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

object IdTokens {
    private const val LIFETIME_MS = 60 * 60_000L
    private val key = SecretKeySpec(ByteArray(32).also { SecureRandom().nextBytes(it) }, "HmacSHA256")
    private val b64 = Base64.getUrlEncoder().withoutPadding()

    fun issue(uid: String): String {
        val body = b64.encodeToString(uid.toByteArray()) + "." + (System.currentTimeMillis() + LIFETIME_MS)
        return body + "." + sign(body)
    }

    /** The token's uid when it was issued here and has not expired, else null. */
    fun verify(token: String?): String? {
        val parts = token?.split('.')?.takeIf { it.size == 3 } ?: return null
        val body = parts[0] + "." + parts[1]
        if (!MessageDigest.isEqual(sign(body).toByteArray(), parts[2].toByteArray())) return null
        if ((parts[1].toLongOrNull() ?: 0L) <= System.currentTimeMillis()) return null
        return String(Base64.getUrlDecoder().decode(parts[0]))
    }

    private fun sign(body: String): String =
        b64.encodeToString(Mac.getInstance("HmacSHA256").apply { init(key) }.doFinal(body.toByteArray()))
}
