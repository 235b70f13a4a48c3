/*
 * Hosts the Compose UI and turns an appointment id carried by the launch or a later intent into
 * state that AppRoot reads. onCreate and onNewIntent write openAppt and openChat, and AppRoot gets
 * a callback that clears both once handled, so the same appointment is not opened again. The
 * splash is drawn over the root only when no appointment was requested at first composition.
 */
package org.seltelin.consultorio

import android.Manifest
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import org.seltelin.consultorio.ui.SeltelinTheme
import org.seltelin.consultorio.ui.AppRoot
import org.seltelin.consultorio.ui.OpenSplash
import org.seltelin.consultorio.ui.UiPrefs
import org.seltelin.consultorio.ui.UpdatePrompt
import org.seltelin.consultorio.ui.Weather

class MainActivity : ComponentActivity() {

    /**
     * Held as Compose state so a value written by onNewIntent recomposes AppRoot without
     * recreating the activity.
     */
    private val openAppt = mutableStateOf<String?>(null)
    private val openChat = mutableStateOf(false)

    private val askNotifs = registerForActivityResult(ActivityResultContracts.RequestPermission()) { }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the window takes this theme before any view is created.
        setTheme(R.style.Theme_Seltelin)
        super.onCreate(savedInstanceState)
        // Loaded before setContent, so preferences are in place before the first composition.
        UiPrefs.load(this)
        enableEdgeToEdge()
        // The launch extras are read on the first creation only: a recreated activity (rotation,
        // restore) gets the same intent back, and its appointment has been handled already.
        if (savedInstanceState == null) {
            openAppt.value = intent?.getStringExtra(EXTRA_APPT)
            openChat.value = intent?.getBooleanExtra(EXTRA_CHAT, false) ?: false
        }
        // POST_NOTIFICATIONS is a runtime permission only from API 33; older versions grant it at
        // install without a prompt.
        if (Build.VERSION.SDK_INT >= 33) askNotifs.launch(Manifest.permission.POST_NOTIFICATIONS)
        setContent {
            SeltelinTheme {
                // La presentación solo se muestra si no se abrió directamente una cita.
                val ready = rememberSaveable { mutableStateOf(openAppt.value == null) }
                LaunchedEffect(Unit) { Weather.refresh() }
                Box {
                    AppRoot(openAppt.value, openChat.value) { openAppt.value = null; openChat.value = false }
                    UpdatePrompt()
                    if (ready.value) OpenSplash("Consultorio") { ready.value = false }
                }
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        val appt = intent.getStringExtra(EXTRA_APPT)
        // An intent without an appointment leaves the current state untouched, and the chat flag
        // is read only together with an appointment.
        if (appt != null) { openAppt.value = appt; openChat.value = intent.getBooleanExtra(EXTRA_CHAT, false) }
    }

    companion object {
        const val EXTRA_APPT = "appt"
        const val EXTRA_CHAT = "chat"
    }
}
