package org.seltelin.consultorio

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.widget.Toast
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.ext.junit.rules.ActivityScenarioRule
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.rules.ExternalResource
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowServiceManager
import org.robolectric.shadows.ShadowToast
import standin.Backend
import standin.Seed
import java.io.File

/**
 * Test host set-up: the web backend stand-in, the seed (or an empty store) and, when [email] is
 * given, a signed-in account. The host has no credential service, so Google sign-in reaches the
 * manifest's provider stand-in. Put it outside the compose rule, so it runs before the activity.
 */
class StandIns(private val seed: Boolean = true, private val email: String? = Seed.PRO_EMAIL,
               private val password: String = Seed.PRO_PASSWORD) : ExternalResource() {
    override fun before() {
        ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false)
        Backend.start()
        Backend.notifications.clear(); Backend.overrides.clear()
        if (seed) Seed.load() else Seed.clear()
        if (email != null) FirebaseAuth.getInstance().signInWithEmailAndPassword(email, password)
        ShadowLooper.idleMainLooper()
    }
}

val db: FirebaseFirestore get() = FirebaseFirestore.getInstance()

/** A stored document ("collection/id"), read through the Firestore stand-in. */
fun doc(path: String): DocumentSnapshot {
    val i = path.lastIndexOf('/')
    return db.collection(path.substring(0, i)).document(path.substring(i + 1)).get().result
}

/** Waits (advancing the clock and the real threads) until [text] shows. */
fun AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity>.waitText(text: String, ms: Long = 15_000) =
    waitUntil(ms) { onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

/** Saves what the window shows as a PNG under target/. */
fun AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity>.screenshot(name: String): File {
    val bmp = runOnUiThread { drawn(activity.window.decorView) }
    val out = File("target/$name.png").apply { parentFile!!.mkdirs() }
    out.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
    return out
}

/** What [view] shows, drawn into a bitmap; call it on the main thread. */
fun drawn(view: View): Bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }

/**
 * The compose test's dispatcher resumes an effect in place on the IO thread after withContext(Dispatchers.IO),
 * where Android's main dispatcher resumes it on the main thread; a Toast made there takes the main looper.
 */
@Implements(Toast::class)
class MainLooperToast : ShadowToast() {
    @Implementation
    fun getLooper(looper: Looper?): Looper = looper ?: Looper.myLooper() ?: Looper.getMainLooper()
}
