/*
 * Drives the sign-in screen from a signed-out start: StandIns gets no email, so its before() signs
 * nobody in, and Published(85) keeps the start-up update check from showing a prompt. Failures are
 * checked by their messages and a null current user. The no-profile test changes the pending
 * account's application and profile documents in Firestore between attempts, walking through its
 * review, rejected and published states.
 */
package org.seltelin.consultorio

import android.content.Intent
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import com.google.firebase.auth.AuthAccounts
import com.google.firebase.auth.FirebaseAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import standin.Seed

/** Sign-in, Google sign-in and password reset, and the screen of an account without a profile, from the sign-in screen. */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SignInTest {
    private val rule = createAndroidComposeRule<MainActivity>()
    @get:Rule val chain: RuleChain = RuleChain.outerRule(StandIns(email = null)).around(Published(85)).around(rule)

    /**
     * Requiring a set-text action picks the field rather than any plain text with the same label.
     */
    private fun type(label: String, text: String) =
        rule.onNode(hasSetTextAction() and hasText(label)).performScrollTo().performTextReplacement(text)

    private fun tap(text: String) = rule.onNodeWithText(text).performScrollTo().performClick()

    private fun signIn(email: String, password: String) {
        rule.waitText("Inicia sesión")
        type("Correo", email); type("Contraseña", password); tap("Entrar")
    }

    @Test
    fun signsInWithEmailAndPassword() {
        signIn(Seed.PRO_EMAIL, Seed.PRO_PASSWORD)
        rule.waitText(Seed.PRO_NAME)
        assertEquals(Seed.PRO_UID, FirebaseAuth.getInstance().currentUser?.uid)
    }

    @Test
    fun wrongPasswordUnknownAccountAndEmptyFieldShowTheirMessages() {
        signIn(Seed.PRO_EMAIL, "otra-clave")
        rule.waitText("El correo o la contraseña no coinciden.")
        signIn("nadie@example.com", Seed.PRO_PASSWORD)
        // A wrong password and an unknown address show the same message.
        rule.waitText("El correo o la contraseña no coinciden.")
        type("Correo", "")
        // With the email cleared, Entrar is disabled, and the reset link asks for an address
        // instead of sending mail.
        rule.onNodeWithText("Entrar").assertIsNotEnabled()
        tap("Olvidé mi contraseña")
        rule.waitText("Escribe tu correo y vuelve a tocar aquí.")
        assertNull(FirebaseAuth.getInstance().currentUser)
    }

    @Test
    fun googleSignInSignsInTheProfessional() {
        rule.waitText("Inicia sesión")
        tap("Continuar con Google")
        rule.waitText(Seed.PRO_NAME)
        assertEquals(Seed.PRO_UID, FirebaseAuth.getInstance().currentUser?.uid)
    }

    @Test
    fun passwordResetSendsTheMail() {
        rule.waitText("Inicia sesión")
        type("Correo", Seed.PRO_EMAIL)
        tap("Olvidé mi contraseña")
        rule.waitText("Te enviamos un correo para cambiar tu contraseña.")
        // Exactly one reset was requested, for the typed address.
        assertEquals(listOf(Seed.PRO_EMAIL), AuthAccounts.passwordResets)
    }

    @Test
    fun noProfileScreenShowsTheApplicationOpensTheWebSignsOutAndRetries() {
        // This account has an application under review but no profile, so it lands on the review
        // screen.
        signIn(Seed.PENDING_EMAIL, Seed.PENDING_PASSWORD)
        rule.waitText("Tu solicitud está en revisión")
        click("Salir e ingresar con otra cuenta")
        rule.waitText("Inicia sesión")
        assertNull(FirebaseAuth.getInstance().currentUser)
        // Turned down meanwhile, with the reviewer's note.
        db.collection("professionalApplications").document(Seed.PENDING_UID)
            .update(mapOf("status" to "rejected", "reviewNotes" to "Falta tu cédula profesional."))
        signIn(Seed.PENDING_EMAIL, Seed.PENDING_PASSWORD)
        // The reviewer's note from the rejected application is shown after signing in again.
        rule.waitText("Falta tu cédula profesional.")
        click("Escribir a Serenal")
        val started = shadowOf(rule.activity.application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("https://serenal.example/sugerencias", started.dataString)
        // Published after all: retrying finds the profile and opens the practice.
        db.collection("professionalProfileOwners").document("luis-mendez").set(mapOf("ownerUid" to Seed.PENDING_UID))
        db.collection("professionalProfiles").document("luis-mendez").set(mapOf("displayName" to "Luis Méndez", "status" to "published"))
        click("Ya me aprobaron, volver a revisar")
        rule.waitText("Luis Méndez")
    }

    /**
     * Unlike tap, this clicks without scrolling first.
     */
    private fun click(text: String) = rule.onNodeWithText(text).performClick()
}
