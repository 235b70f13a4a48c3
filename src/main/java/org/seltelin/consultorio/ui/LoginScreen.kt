/*
 * Draws the specialist sign-in screen and the screen for a signed-in user who has no specialist
 * profile. LoginScreen keeps its form fields, a loading flag and an error message as local Compose
 * state. Each sign-in button sets loading, clears the error and launches a coroutine, passing
 * setters so the called function can report an error or end loading. NoProfileScreen reads the
 * current user's application once through Repo, then picks an icon, title, message and buttons
 * from its status string. Retrying is left to the caller through onRetry.
 */
package org.seltelin.consultorio.ui

import android.widget.Toast
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.RepeatMode
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Block
import androidx.compose.material.icons.rounded.EditNote
import androidx.compose.material.icons.rounded.HourglassTop
import androidx.compose.material.icons.rounded.Info
import androidx.compose.material.icons.rounded.MedicalServices
import androidx.compose.material.icons.rounded.Verified
import androidx.compose.material.icons.rounded.Visibility
import androidx.compose.material.icons.rounded.VisibilityOff
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import org.seltelin.consultorio.R
import org.seltelin.consultorio.data.Application
import org.seltelin.consultorio.data.Repo

@Composable
fun LoginScreen() {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    // These values are kept with remember, so they survive recomposition but reset whenever the
    // screen leaves composition.
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var passwordVisible by remember { mutableStateOf(false) }
    // Either sign-in button sets this to true, and nothing in this function sets it back. Only the
    // setter passed to signInWithGoogle or signInWithEmail clears it. While it is true, both
    // sign-in buttons stay disabled.
    var loading by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }

    val dark = isAppDark()
    val cs = MaterialTheme.colorScheme
    val accent = if (dark) cs.primaryContainer else cs.primary
    val accent2 = if (dark) cs.tertiaryContainer else cs.tertiary
    val onAccent = if (dark) cs.onPrimaryContainer else cs.onPrimary

    // respiración suave del logo
    val fx = rememberInfiniteTransition(label = "logo")
    // The offset runs from 0 to -10 pixels over 2200 ms and then back, so one full bob takes 4400
    // ms. The negative value moves the logo upward.
    val lift by fx.animateFloat(
        0f, -10f,
        animationSpec = infiniteRepeatable(tween(2200), RepeatMode.Reverse), label = "y"
    )
    val onSurface = cs.onSurface

    // The solid surface is painted first because the gradient's top stop is 70% opaque, so surface
    // shows through it. The three stops are spaced evenly: the tint sits at the top, reaches plain
    // surface at half height and stays plain below that.
    Box(
        Modifier
            .fillMaxSize()
            .background(cs.surface)
            .background(
                Brush.verticalGradient(
                    listOf(cs.primaryContainer.copy(alpha = 0.7f), cs.surface, cs.surface)
                )
            )
    ) {
        // statusBarsPadding and imePadding come before verticalScroll, so the scroll viewport
        // shrinks when the keyboard opens and the fields can still be scrolled into view. The 24
        // dp padding comes after it, so it pads the scrolled content instead of the viewport.
        Column(
            Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .imePadding()
                .verticalScroll(rememberScrollState())
                .padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The lift is applied in graphicsLayer, which moves only the drawing. The logo's
            // layout slot stays fixed, so the bobbing never shifts the text below it.
            Spacer(Modifier.height(28.dp))
            // Marca teñida con el color del texto
            Image(
                painterResource(R.drawable.logo_mark), null,
                Modifier.enterUp().size(64.dp).graphicsLayer { translationY = lift },
                colorFilter = ColorFilter.tint(cs.onSurface)
            )

            Spacer(Modifier.height(10.dp))
            // Wordmark + identidad
            Text("Consultorio", color = cs.onSurface, style = MaterialTheme.typography.headlineLarge, modifier = Modifier.enterUp(80))
            // The enterUp arguments rise by 40 per element, from 80 here to 240 on the card,
            // following the top-to-bottom order of the header.
            Text(greeting() + " · tu consulta en tu bolsillo", color = cs.onSurfaceVariant, modifier = Modifier.enterUp(120))
            ThreadLine(Modifier.widthIn(max = 300.dp).padding(top = 10.dp).enterUp(160))
            // Escena artística de cabecera
            ArtScene(Art.Sofas, Modifier.padding(top = 14.dp).widthIn(max = 340.dp).fillMaxWidth().enterUp(200))

            // The card below clips before painting its background so the fill follows the 30 dp
            // corners. It pads last so the content sits inside the fill.
            Spacer(Modifier.height(22.dp))

            // Tarjeta de acceso
            Column(
                Modifier
                    .enterUp(240)
                    .widthIn(max = 520.dp)
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(30.dp))
                    .background(cs.surfaceContainerLow)
                    .padding(20.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                Text("Inicia sesión", style = MaterialTheme.typography.headlineSmall)
                Text(
                    "Usa la misma cuenta de especialista que en serenal.example.",
                    color = cs.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium
                )

                // Acceso con Google (botón secundario)
                OutlinedButton(
                    onClick = {
                        loading = true; error = null
                        scope.launch { signInWithGoogle(context, { error = it }, { loading = it }) }
                    },
                    modifier = Modifier.fillMaxWidth().height(52.dp),
                    enabled = !loading,
                    shape = RoundedCornerShape(16.dp)
                ) {
                    Text("Continuar con Google", color = MaterialTheme.colorScheme.onSurface, style = MaterialTheme.typography.titleSmall)
                }

                // Both dividers take weight 1f, so they split the leftover width equally and the
                // label stays centred between them.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    HorizontalDivider(modifier = Modifier.weight(1f))
                    Text("  o con tu correo  ", color = cs.onSurfaceVariant,
                        style = MaterialTheme.typography.labelMedium)
                    HorizontalDivider(modifier = Modifier.weight(1f))
                }

                // The field does no format check. The only rule on the email is the isNotBlank
                // test on the Entrar button.
                OutlinedTextField(
                    value = email, onValueChange = { email = it },
                    label = { Text("Correo") }, modifier = Modifier.fillMaxWidth(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                    singleLine = true, shape = RoundedCornerShape(16.dp)
                )
                // visualTransformation only masks what is shown; the password state always holds
                // the plain text typed.
                OutlinedTextField(
                    value = password, onValueChange = { password = it },
                    label = { Text("Contraseña") }, modifier = Modifier.fillMaxWidth(),
                    visualTransformation = if (passwordVisible) VisualTransformation.None
                        else PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                    trailingIcon = {
                        IconButton(onClick = { passwordVisible = !passwordVisible }) {
                            // The icon shows the action a tap will take. While the password is
                            // visible it shows VisibilityOff, and while it is masked it shows
                            // Visibility.
                            Icon(
                                if (passwordVisible) Icons.Rounded.VisibilityOff else Icons.Rounded.Visibility,
                                contentDescription = "Mostrar contraseña"
                            )
                        }
                    },
                    singleLine = true, shape = RoundedCornerShape(16.dp)
                )

                // A null error shows no text at all. Each sign-in tap sets it back to null before
                // launching, so an old message disappears when a new attempt starts.
                error?.let {
                    Text(it, color = cs.primary, style = MaterialTheme.typography.bodyMedium)
                }

                // The button enables only when not loading, the email is not blank and the
                // password has at least 6 characters. For example, a 5-character password keeps it
                // disabled and a 6-character one enables it. An email of only spaces fails
                // isNotBlank and keeps it disabled too.
                Button(
                    onClick = {
                        loading = true; error = null
                        scope.launch { signInWithEmail(email, password, { error = it }, { loading = it }) }
                    },
                    modifier = Modifier.fillMaxWidth().height(52.dp),
                    enabled = !loading && email.isNotBlank() && password.length >= 6,
                    shape = RoundedCornerShape(16.dp)
                ) {
                    // While loading, the label is replaced by a 20 dp spinner. The button is
                    // disabled during that time.
                    if (loading) CircularProgressIndicator(
                        Modifier.size(20.dp), color = cs.onPrimary, strokeWidth = 2.dp
                    ) else Text("Entrar")
                }

                // With a blank email the tap only sets a prompt in error and launches nothing.
                // Otherwise sendPasswordReset reports back through the same error setter. This
                // path never touches loading, so it stays usable during a sign-in attempt.
                TextButton(
                    onClick = {
                        if (email.isBlank()) error = "Escribe tu correo y vuelve a tocar aquí."
                        else scope.launch { sendPasswordReset(email, { error = it }) }
                    },
                    modifier = Modifier.align(Alignment.CenterHorizontally)
                ) { Text("Olvidé mi contraseña") }
            }

            Spacer(Modifier.height(16.dp))
            // openUrl gets the composition's context taken from LocalContext.
            OutlinedButton(
                onClick = { openUrl(context, "https://serenal.example/para-profesionales") },
                shape = RoundedCornerShape(16.dp)
            ) { Text("¿Aún no estás en Serenal? Regístrate", color = onSurface) }
        }
    }
}

/**
 * The screen shows a spinner until the lookup finishes. It then shows content chosen by
 * app?.status, where null (no user, no application or a failed read) falls to the general "for
 * specialists" branch.
 */
@Composable
fun NoProfileScreen(onRetry: () -> Unit) {
    val context = LocalContext.current
    var app by remember { mutableStateOf<Application?>(null) }
    var loaded by remember { mutableStateOf(false) }

    // Lee la solicitud del usuario actual para mostrar el mensaje que corresponde.
    LaunchedEffect(Unit) {
        // The Unit key runs this once each time the screen enters composition. Recomposition alone
        // does not run it again, so a fresh read needs onRetry or a new composition.
        val uid = Repo.auth.currentUser?.uid
        // runCatching turns any exception from Repo.application into null, so a failed read shows
        // the same screen as having no application, with a toast that tells of the failure.
        app = if (uid != null) runCatching { Repo.application(uid) }
            .getOrElse { Toast.makeText(context, "No pudimos revisar tu solicitud. Revisa tu conexión.", Toast.LENGTH_LONG).show(); null } else null
        // This is set on every path, including no uid and a failed read, so the spinner always
        // gives way to content.
        loaded = true
    }

    // Blank review notes count as absent, so rejected, needs_changes, withdrawn and removed fall
    // back to their default text. The pending and approved branches never use the reason.
    val reason = app?.reviewNotes?.takeIf { it.isNotBlank() }
    // An unknown status string or a null app both go to the else branch.
    val (icon, title, msg) = when (app?.status) {
        "pending" -> Triple(
            Icons.Rounded.HourglassTop, "Tu solicitud está en revisión",
            "Estamos verificando tu cédula y tus datos. Te avisaremos aquí y en la web cuando tu perfil esté publicado."
        )
        "rejected" -> Triple(
            Icons.Rounded.Block, "Tu solicitud no fue aprobada",
            reason ?: "Si crees que es un error, escríbenos desde Sugerencias en la web."
        )
        "needs_changes" -> Triple(
            Icons.Rounded.EditNote, "Tu solicitud necesita cambios",
            reason ?: "Revisa tus datos en la web y vuelve a enviarla."
        )
        "withdrawn", "removed" -> Triple(
            Icons.Rounded.Info, "Tu perfil ya no está publicado",
            reason ?: "Puedes volver a enviar tu solicitud en la web."
        )
        "approved" -> Triple(
            Icons.Rounded.Verified, "¡Tu perfil fue aprobado!",
            "Toca “Volver a revisar” para abrir tu consultorio."
        )
        else -> Triple(
            Icons.Rounded.MedicalServices, "Esta app es para especialistas",
            "Tu cuenta aún no tiene un perfil de especialista. " +
                "Envía tu solicitud en serenal.example; cuando la aprobemos, aquí verás tus citas."
        )
    }

    Column(
        Modifier.fillMaxSize().statusBarsPadding().padding(24.dp),
        verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally
    ) {
        if (!loaded) {
            CircularProgressIndicator()
        } else {
            IconBubble(icon, size = 84)
            Spacer(Modifier.height(16.dp))
            Text(title, style = MaterialTheme.typography.headlineSmall, textAlign = TextAlign.Center)
            Spacer(Modifier.height(8.dp))
            Text(msg, color = MaterialTheme.colorScheme.onSurfaceVariant, textAlign = TextAlign.Center)

            // Only pending gets the indeterminate bar, drawn at 60% of the column width.
            if (app?.status == "pending") {
                Spacer(Modifier.height(16.dp))
                LinearProgressIndicator(modifier = Modifier.fillMaxWidth(0.6f))
            }

            Spacer(Modifier.height(20.dp))
            // Exactly one primary button is shown. rejected opens the suggestions page, pending
            // and approved call onRetry, and every other status, null included, opens the
            // application page.
            when (app?.status) {
                "rejected" -> Button(
                    onClick = { openUrl(context, "https://serenal.example/sugerencias") },
                    shape = RoundedCornerShape(16.dp)
                ) { Text("Escribir a Serenal") }
                "pending", "approved" -> Button(
                    onClick = onRetry, shape = RoundedCornerShape(16.dp)
                ) { Text("Volver a revisar") }
                else -> Button(
                    onClick = { openUrl(context, "https://serenal.example/para-profesionales#solicitud") },
                    shape = RoundedCornerShape(16.dp)
                ) { Text("Enviar solicitud en la web") }
            }

            // This covers exactly the statuses whose primary button is not already onRetry, so a
            // retry action is never offered twice.
            if (app?.status != "pending" && app?.status != "approved") {
                TextButton(onClick = onRetry) { Text("Ya me aprobaron, volver a revisar") }
            }
            // Signing out is available in every loaded state. Nothing in this function resets app
            // or loaded afterwards.
            TextButton(onClick = { Repo.signOut() }) { Text("Salir e ingresar con otra cuenta") }
        }
    }
}
