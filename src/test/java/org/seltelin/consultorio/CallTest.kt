package org.seltelin.consultorio

import android.Manifest
import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ApplicationProvider
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import standin.Backend
import standin.Seed

/** The video call of today's online appointment, from its detail through the waiting room. */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [MainLooperToast::class])
class CallTest {
    private val rule = createEmptyComposeRule()
    @get:Rule val chain: RuleChain = RuleChain.outerRule(StandIns()).around(rule)
    private val app: Application get() = ApplicationProvider.getApplicationContext()
    private val appt = Seed.APPT_TODAY_ONLINE

    /** The professional accepts the camera and microphone prompt; the patient is in the waiting room; the call opens. */
    @Before fun enterWaitingRoom() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        Backend.markReady(appt, Seed.PATIENT_CARLOS)
    }

    private fun join() {
        rule.openAppt(appt)
        rule.tap("  Entrar a la consulta")
        rule.see("ya está en la sala de espera")
        rule.tap("  Entrar a la llamada")
    }

    @Test
    fun joinsTheMeetingWithTheBackendToken() {
        join()
        rule.waitUntil(10_000) { Seed.PRO_UID in Backend.inCall(appt) }
        Backend.endCall(appt)
        rule.tap("Cerrar")  // the end screen CallWatch opened
    }

    @Test
    fun opensTheBrowserWhenTheMeetingCannotBeBuilt() {
        // The backend answers with a token the video SDK does not accept.
        Backend.overrides["/api/videollamada"] = """{"ok":true,"otherReady":true,"other":"Carlos Ruiz","token":"caducado"}"""
        join()
        val browser = "https://consultas.example/llamada/$appt#t=caducado&n=Carlos%20Ruiz"
        rule.waitUntil(10_000) {
            generateSequence { shadowOf(app).nextStartedActivity }.any { it.action == Intent.ACTION_VIEW && it.dataString == browser }
        }
    }
}
