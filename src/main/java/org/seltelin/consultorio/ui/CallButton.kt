/*
 * Shows the appointment's call button and runs a small stage machine around it. A tap asks for
 * camera and microphone, and a granted microphone opens a full-screen waiting room. A polling loop
 * moves Waiting to Ready once the backend reports the other person, and joining fetches a token,
 * builds the RealtimeKit meeting UI, and falls back to a browser URL when no Activity is found or
 * the SDK throws. Stage, display name and mic/camera choices live as remembered state in
 * SeltelinCallButton and reach WaitingRoom as plain values plus callbacks. When CallWatch.ended
 * carries this appointment's id, EndScreen appears, and setting CallWatch.ended back to null is
 * what dismisses it.
 */
package org.seltelin.consultorio.ui

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Color
import android.net.Uri
import android.os.VibrationEffect
import android.os.Vibrator
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.keyframes
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.RepeatMode
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CallEnd
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.Lock
import androidx.compose.material.icons.rounded.Mic
import androidx.compose.material.icons.rounded.MicOff
import androidx.compose.material.icons.rounded.SentimentDissatisfied
import androidx.compose.material.icons.rounded.SentimentNeutral
import androidx.compose.material.icons.rounded.SentimentSatisfied
import androidx.compose.material.icons.rounded.SentimentVeryDissatisfied
import androidx.compose.material.icons.rounded.SentimentVerySatisfied
import androidx.compose.material.icons.rounded.Videocam
import androidx.compose.material.icons.rounded.VideocamOff
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.FilledTonalIconToggleButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.cloudflare.realtimekit.models.RtkMeetingInfo
import com.cloudflare.realtimekit.ui.RealtimeKitUIBuilder
import com.cloudflare.realtimekit.ui.RealtimeKitUIInfo
import com.cloudflare.realtimekit.ui.token.BackgroundColor
import com.cloudflare.realtimekit.ui.token.BrandColor
import com.cloudflare.realtimekit.ui.token.RtkBorderRadiusToken
import com.cloudflare.realtimekit.ui.token.RtkColorTokens
import com.cloudflare.realtimekit.ui.token.RtkDesignTokens
import com.cloudflare.realtimekit.ui.token.StatusColor
import com.cloudflare.realtimekit.ui.token.TextColor
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.seltelin.consultorio.work.Push

// Caras del check-in de ánimo tras la sesión: valor, etiqueta e icono.
private val FACES = listOf(
    Triple(1, "Muy mal", Icons.Rounded.SentimentVeryDissatisfied),
    Triple(2, "Mal", Icons.Rounded.SentimentDissatisfied),
    Triple(3, "Regular", Icons.Rounded.SentimentNeutral),
    Triple(4, "Bien", Icons.Rounded.SentimentSatisfied),
    Triple(5, "Muy bien", Icons.Rounded.SentimentVerySatisfied),
)

/**
 * Empty or blank defaults turn features off: a blank `other` falls back to "tu paciente" or "tu
 * especialista" depending on isPro, a blank profileId hides the booking button, and a null onMood
 * hides the mood check-in.
 */
@Composable
fun SeltelinCallButton(
    apptId: String,
    modifier: Modifier = Modifier,
    other: String = "",     // nombre del otro lado (para las frases y la pantalla de fin)
    isPro: Boolean = false,
    profileId: String = "", // si hay → ofrecer reservar con el mismo especialista
    onMood: (suspend (Int) -> Unit)? = null, // check-in de ánimo tras la sesión
) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // Idle is the only stage in which the main button reacts, and the only one in which no waiting
    // room is shown; Waiting, Ready and Joining all keep the dialog open.
    val stageState = remember { mutableStateOf(Stage.Idle) }; var stage by stageState
    // Seeded from `other` only on the first composition, because remember has no key; after that
    // only names returned by the polling loop replace it.
    var otherName by remember { mutableStateOf(other) }
    // Both start on, and both values are handed to RtkMeetingInfo at join time; cam is also
    // overwritten by the permission result before the waiting room opens.
    val micState = remember { mutableStateOf(true) }; var mic by micState
    val camState = remember { mutableStateOf(true) }; var cam by camState
    val ended = CallWatch.ended.takeIf { it?.apptId == apptId } // llamada terminada en esta cita → pantalla de fin

    // Con el micrófono concedido se pasa a la sala de espera; la cámara es opcional.
    val permLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { granted ->
        if (granted[Manifest.permission.RECORD_AUDIO] == true) {
            // cam follows the camera grant, so video is not requested without permission, while
            // mic keeps the user's choice. Example: microphone granted and camera denied gives cam
            // = false and stage Waiting.
            cam = granted[Manifest.permission.CAMERA] == true
            stage = Stage.Waiting
        } else Toast.makeText(ctx, "Para la llamada necesitas dar permiso al micrófono.", Toast.LENGTH_LONG).show()
    }
    // Mientras se espera, se pregunta cada 8 s si el otro ya llegó; al llegar, vibra una vez.
    LaunchedEffect(stage == Stage.Waiting || stage == Stage.Ready) {
        // On compositions where the key is false, the effect starts and leaves at once.
        if (stage != Stage.Waiting && stage != Stage.Ready) return@LaunchedEffect
        while (true) {
            val (ready, name, error) = Push.callReady(apptId)
            // The name is taken even before the other side is ready, so the headline can show the
            // real name while still waiting.
            if (!name.isNullOrBlank()) otherName = name
            // Any reported error ends the wait entirely: Idle closes the dialog and the loop
            // stops.
            if (error != null) { stage = Stage.Idle; Toast.makeText(ctx, error, Toast.LENGTH_LONG).show(); return@LaunchedEffect }
            // Only the Waiting→Ready step vibrates, so later polls that still report ready do
            // nothing; a later not-ready answer does not move Ready back to Waiting.
            if (ready && stage == Stage.Waiting) { stage = Stage.Ready; buzz(ctx) }
            // Example: with the other person arriving 20 s into the wait, the third poll (at about
            // 16 s) still says no and the fourth (at about 24 s) flips the stage.
            delay(8_000)
            // Rechecked after the pause, since the user may have closed the dialog or started
            // joining meanwhile.
            if (stage != Stage.Waiting && stage != Stage.Ready) return@LaunchedEffect
        }
    }

    // The onClose path sets Idle, which also cancels the polling loop through the effect key.
    if (stage != Stage.Idle) {
        WaitingRoom(
            other = otherName.ifBlank { if (isPro) "tu paciente" else "tu especialista" },
            isPro = isPro,
            stage = stage,
            mic = mic, cam = cam,
            onMic = { mic = it }, onCam = { cam = it },
            onJoin = { scope.launch { enter(apptId, ctx, stageState, micState, camState) } },
            onClose = { stage = Stage.Idle },
        )
    }

    // Rejoin clears ended and restarts the same permission flow as the main button, leading back
    // to Waiting. Close only clears ended, which removes this screen.
    if (ended != null) {
        EndScreen(
            isPro = isPro,
            alone = ended.alone,
            other = otherName.ifBlank { if (isPro) "tu paciente" else "tu especialista" },
            onMood = onMood,
            onBook = if (!isPro && profileId.isNotBlank()) ({ openUrl(ctx, "https://consultas.example/profesionales/$profileId") }) else null,
            onRejoin = { CallWatch.ended = null; permLauncher.launch(arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)) },
            onClose = { CallWatch.ended = null },
        )
    }

    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // Taps are ignored outside Idle, so the permission request cannot stack while the dialog
        // is up. The result map is read by permission name, so the array order does not matter.
        Button(
            onClick = { if (stage == Stage.Idle) permLauncher.launch(arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)) },
            modifier = Modifier.fillMaxWidth().height(56.dp),
            shape = RoundedCornerShape(28.dp),
        ) { Icon(Icons.Rounded.Videocam, null); Text("  Entrar a la consulta") }
        Text(
            "Se abre 15 minutos antes, aquí en la app. Va cifrada y no se graba.",
            color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp,
        )
    }
}

// Pide el token; con él abre la llamada nativa y, si no se puede, cae al navegador.
suspend fun enter(apptId: String, ctx: Context, stageState: MutableState<Stage>, micState: MutableState<Boolean>, camState: MutableState<Boolean>) {
    var stage by stageState; val mic by micState; val cam by camState
    // The token and name go after '#', so browsers keep them out of the HTTP request. Uri.encode
    // escapes reserved characters, and a null name becomes an empty `n` value.
    fun openInBrowser(token: String, name: String?) {
        openUrl(ctx, "https://consultas.example/llamada/" + apptId + "#t=" + Uri.encode(token) + "&n=" + Uri.encode(name ?: ""))
    }
    // Joining disables the join button, which is enabled only in Ready, and flips the polling
    // effect's key to false, so the loop is cancelled while the token is fetched.
    stage = Stage.Joining
    // callAccess's result is destructured into a token, the other person's name and an error
    // message, in that order.
    val (token, name, error) = Push.callAccess(apptId)
    // The waiting room was closed meanwhile (no longer Joining): the join is dropped.
    if (stage != Stage.Joining) return
    // A null or blank token sends the stage back to Waiting, which restarts the polling loop.
    // The toast shows the server's error when present, or a generic text otherwise.
    if (token.isNullOrBlank()) { stage = Stage.Waiting; Toast.makeText(ctx, error ?: "No se pudo abrir la llamada.", Toast.LENGTH_LONG).show(); return }
    // The SDK builder needs an Activity, so the context chain is unwrapped first; with none
    // found, the call opens in the browser and the waiting room closes.
    val act = findActivity(ctx)
    if (act == null) { openInBrowser(token, name); stage = Stage.Idle; return }
    // Catches any exception from building the UI or starting the meeting, so a broken SDK path
    // ends in the browser fallback instead of a crash.
    val ok = runCatching {
        val ui = RealtimeKitUIBuilder.build(
            RealtimeKitUIInfo(act, RtkMeetingInfo(token, mic, cam), seltelinTokens())
        )
        // Vigilar la salida para la pantalla de fin; si falla, la llamada sigue igual.
        runCatching { CallWatch.start(ui.meeting, apptId) }
        // Runs after CallWatch.start has been attempted, so the exit can be observed even if
        // the meeting ends quickly.
        ui.startMeeting()
    }
    if (ok.isFailure) openInBrowser(token, name)
    // Reset on both paths, which closes the waiting room. Any end screen comes later, through
    // CallWatch.ended.
    stage = Stage.Idle
}

// Paleta para la vista de llamada del SDK.
private fun seltelinTokens(): RtkDesignTokens =
    RtkDesignTokens(
        colors = RtkColorTokens(
            BrandColor(
                parseHexColor("#ABF2D1"),
                parseHexColor("#8FD5B6"),
                parseHexColor("#5FAE8F"),
                parseHexColor("#376B57"),
                parseHexColor("#2B5646"),
            ),
            BackgroundColor(
                parseHexColor("#343B38"),
                parseHexColor("#29302D"),
                parseHexColor("#1F2623"),
                parseHexColor("#161D1A"),
                parseHexColor("#0E1412"),
            ),
            TextColor(
                TextColor.TextColorOnBrand(
                    parseHexColor("#8500382A"), parseHexColor("#A300382A"),
                    parseHexColor("#C200382A"), parseHexColor("#E000382A"),
                    parseHexColor("#FF00382A"),
                ),
                TextColor.TextColorOnBackground(
                    parseHexColor("#85E0E4E1"),
                    parseHexColor("#A3E0E4E1"),
                    parseHexColor("#C2E0E4E1"),
                    parseHexColor("#E0E0E4E1"),
                    parseHexColor("#FFE0E4E1"),
                ),
            ),
            StatusColor(
                parseHexColor("#8FD5B6"), parseHexColor("#F2C46D"),
                parseHexColor("#E2423A"),
            ),
            parseHexColor("#1B221F"),
        ),
        borderRadius = RtkBorderRadiusToken.ExtraRounded,
    )

/**
 * Color.parseColor accepts #RRGGBB and #AARRGGBB and throws IllegalArgumentException otherwise.
 * Because seltelinTokens is built inside enter's runCatching, such a throw would lead to the
 * browser fallback.
 */
private fun parseHexColor(hex: String): Int = Color.parseColor(hex)

// Vibración corta cuando el otro llega a la sala.
private fun buzz(ctx: Context) = runCatching {
    (ctx.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator)
        ?.vibrate(VibrationEffect.createWaveform(longArrayOf(0, 60, 80, 60), -1))
}

// Sala de espera: se aguarda hasta que la otra persona llega; mic y cámara se eligen antes de entrar.
@Composable
private fun WaitingRoom(
    other: String, isPro: Boolean, stage: Stage,
    mic: Boolean, cam: Boolean,
    onMic: (Boolean) -> Unit, onCam: (Boolean) -> Unit,
    onJoin: () -> Unit, onClose: () -> Unit,
) {
    // ready covers Joining as well as Ready, so the arrived look (check icon, primary colours)
    // stays while the token is being fetched.
    val t = MaterialTheme.colorScheme
    val ready = stage == Stage.Ready || stage == Stage.Joining
    // Back or an outside tap calls onClose, which sets the caller's stage to Idle.
    // usePlatformDefaultWidth = false lets the surface fill the screen, and decorFitsSystemWindows
    // = false is why the column applies systemBarsPadding itself.
    Dialog(
        onDismissRequest = onClose,
        properties = DialogProperties(usePlatformDefaultWidth = false, decorFitsSystemWindows = false),
    ) {
        Surface(modifier = Modifier.fillMaxSize(), color = t.surface) {
            // Scrolling keeps the tips and join button reachable on short screens or with large
            // fonts.
            Column(
                modifier = Modifier.fillMaxSize().systemBarsPadding().verticalScroll(rememberScrollState()).padding(horizontal = 24.dp, vertical = 12.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    Surface(shape = RoundedCornerShape(50), color = t.secondaryContainer) {
                        Row(Modifier.padding(horizontal = 12.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                            Icon(Icons.Rounded.Videocam, null, tint = t.onSecondaryContainer, modifier = Modifier.size(16.dp))
                            Text("  Sala de espera", color = t.onSecondaryContainer, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                        }
                    }
                    Spacer(Modifier.weight(1f))
                    IconButton(onClick = onClose) { Icon(Icons.Rounded.Close, null) }
                }

                Spacer(Modifier.height(24.dp))
                // The orb switches to a check mark once the other person is reported, matching the
                // status card below.
                BreathOrb(if (ready) Icons.Rounded.Check else Icons.Rounded.Videocam, ready)
                Spacer(Modifier.height(20.dp))
                Text(
                    (if (isPro) "Sesión con " else "Tu sesión con ") + other,
                    fontSize = 26.sp, fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center, lineHeight = 32.sp,
                )
                Spacer(Modifier.height(10.dp))

                // The status card swaps a progress spinner for a check mark and changes its
                // colours when ready.
                Surface(
                    Modifier.fillMaxWidth(), shape = RoundedCornerShape(20.dp),
                    color = if (ready) t.primaryContainer else t.surfaceContainerHigh,
                ) {
                    Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                        if (ready) Icon(Icons.Rounded.Check, null, tint = t.onPrimaryContainer)
                        else CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
                        Column(Modifier.padding(start = 14.dp)) {
                            Text(
                                if (ready) "$other ya está en la sala de espera" else "Esperando a $other…",
                                color = if (ready) t.onPrimaryContainer else t.onSurface, fontWeight = FontWeight.SemiBold,
                            )
                            Text(
                                if (ready) "Ya pueden entrar." else "Cuando llegue se activa el botón. Mientras tanto no se usa la llamada.",
                                color = if (ready) t.onPrimaryContainer else t.onSurfaceVariant, fontSize = 13.sp,
                            )
                        }
                    }
                }

                // Mic y cámara se eligen antes de entrar; se pasan al SDK al unirse.
                Spacer(Modifier.height(18.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.Top) {
                    // In Material 3 toggle colours, containerColor and contentColor set the
                    // unchecked look, so a switched-off microphone or camera shows in error
                    // colours.
                    FilledTonalIconToggleButton(
                        checked = mic, onCheckedChange = onMic, modifier = Modifier.size(64.dp),
                        colors = IconButtonDefaults.filledTonalIconToggleButtonColors(
                            containerColor = t.errorContainer, contentColor = t.onErrorContainer,
                        ),
                    ) {
                        // The description names what a tap will do next, not the current state.
                        Icon(if (mic) Icons.Rounded.Mic else Icons.Rounded.MicOff, contentDescription = if (mic) "Silenciar al entrar" else "Entrar con micrófono")
                    }
                    FilledTonalIconToggleButton(
                        checked = cam, onCheckedChange = onCam, modifier = Modifier.size(64.dp),
                        colors = IconButtonDefaults.filledTonalIconToggleButtonColors(
                            containerColor = t.errorContainer, contentColor = t.onErrorContainer,
                        ),
                    ) {
                        // Same pattern as the microphone button: the description states the action
                        // a tap performs.
                        Icon(if (cam) Icons.Rounded.Videocam else Icons.Rounded.VideocamOff, contentDescription = if (cam) "Entrar sin cámara" else "Entrar con cámara")
                    }
                }
                // Both-on and both-off are matched first, so `!mic` then means only the microphone
                // is off, and the else branch means only the camera is off.
                Text(
                    when {
                        mic && cam -> "Entras con micrófono y cámara"
                        !mic && !cam -> "Entras sin micrófono ni cámara"
                        !mic -> "Entras con el micrófono apagado"
                        else -> "Entras con la cámara apagada"
                    },
                    color = t.onSurfaceVariant, fontSize = 12.sp, modifier = Modifier.padding(top = 8.dp),
                )

                Spacer(Modifier.height(18.dp))
                // Enabled only in Ready, so taps in Waiting do nothing and a second tap during
                // Joining cannot launch another enter().
                Button(
                    onClick = onJoin, enabled = stage == Stage.Ready, modifier = Modifier.fillMaxWidth().height(58.dp),
                    shape = RoundedCornerShape(29.dp),
                ) {
                    // While joining, a spinner replaces the camera icon inside the same button.
                    if (stage == Stage.Joining) CircularProgressIndicator(modifier = Modifier.size(20.dp), color = t.onPrimary, strokeWidth = 2.dp)
                    else Icon(Icons.Rounded.Videocam, null)
                    Text("  Entrar a la llamada", fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                }

                Spacer(Modifier.height(16.dp))
                Surface(Modifier.fillMaxWidth(), shape = RoundedCornerShape(20.dp), color = t.surfaceContainerLow) {
                    Column(Modifier.padding(16.dp)) {
                        // Professionals get a note-taking reminder; patients get the breathing
                        // guide that goes with BreathOrb.
                        Text(if (isPro) "Antes de empezar" else "Mientras esperas", fontWeight = FontWeight.SemiBold)
                        Text(
                            if (isPro) "Ten a la mano tus notas. Al terminar, puedes escribirlas en esta cita."
                            else "Sigue el círculo: inhala mientras crece, exhala mientras se hace pequeño. Busca un lugar tranquilo y, si puedes, usa audífonos.",
                            color = t.onSurfaceVariant, fontSize = 13.sp, modifier = Modifier.padding(top = 4.dp),
                        )
                    }
                }

                Spacer(Modifier.height(14.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Rounded.Lock, null, tint = t.onSurfaceVariant, modifier = Modifier.size(14.dp))
                    // Fixed text, shown regardless of stage.
                    Text("  Solo ustedes dos pueden entrar. Va cifrada y no se graba.", color = t.onSurfaceVariant, fontSize = 12.sp)
                }
                Spacer(Modifier.height(12.dp))
            }
        }
    }
}

/**
 * Both circles share one scale, so they pulse together while the icon stays its size.
 */
@Composable
private fun BreathOrb(icon: ImageVector, ready: Boolean) {
    val transition = rememberInfiniteTransition(label = "orb")
    // Start and end are both 0.72 and the keyframe reaches 1 at 4 s of a 10 s cycle: about 4 s
    // growing (inhale) and 6 s shrinking (exhale), then the cycle restarts.
    val scale by transition.animateFloat(
        initialValue = 0.72f, targetValue = 0.72f,
        animationSpec = infiniteRepeatable(keyframes { durationMillis = 10_000; 1f at 4_000 }, RepeatMode.Restart),
        label = "s",
    )
    val t = MaterialTheme.colorScheme
    Box(Modifier.size(200.dp), contentAlignment = Alignment.Center) {
        // The outer 200 dp halo is drawn at 12% alpha behind the 140 dp disc.
        Box(Modifier.size(200.dp).scale(scale).background(t.primary.copy(alpha = 0.12f), CircleShape))
        Box(Modifier.size(140.dp).scale(scale).background(if (ready) t.primary else t.primaryContainer, CircleShape))
        Icon(icon, null, tint = if (ready) t.onPrimary else t.onPrimaryContainer, modifier = Modifier.size(40.dp))
    }
}

/**
 * Compose's LocalContext can be a wrapper around the Activity, so baseContext is followed until an
 * Activity turns up. An Activity is itself a ContextWrapper, so it is matched inside the loop, and
 * the first non-wrapper context ends the search with null.
 */
private fun findActivity(c: Context): Activity? {
    var x: Context = c
    while (x is ContextWrapper) { if (x is Activity) return x; x = x.baseContext }
    return null
}

// Pantalla de fin: qué pasó, check-in de ánimo y siguientes pasos.
// `alone` = se salió solo porque nadie más estaba en la llamada.
@Composable
private fun EndScreen(
    isPro: Boolean, alone: Boolean, other: String,
    onMood: (suspend (Int) -> Unit)?,
    onBook: (() -> Unit)?, onRejoin: () -> Unit, onClose: () -> Unit,
) {
    // mood 0 means no face is picked, since FACES uses 1 to 5. saved stays true once any save has
    // finished.
    val t = MaterialTheme.colorScheme
    val scope = rememberCoroutineScope()
    var mood by remember { mutableStateOf(0) }
    var saved by remember { mutableStateOf(false) }
    // Dismissing with back or an outside tap clears CallWatch.ended through onClose.
    Dialog(
        onDismissRequest = onClose,
        properties = DialogProperties(usePlatformDefaultWidth = false, decorFitsSystemWindows = false),
    ) {
        Surface(modifier = Modifier.fillMaxSize(), color = t.surface) {
            Column(
                modifier = Modifier.fillMaxSize().systemBarsPadding().verticalScroll(rememberScrollState()).padding(24.dp),
                horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                Spacer(Modifier.height(24.dp))
                Surface(modifier = Modifier.size(68.dp), shape = RoundedCornerShape(22.dp), color = t.secondaryContainer) {
                    Box(contentAlignment = Alignment.Center) { Icon(Icons.Rounded.CallEnd, null, tint = t.onSecondaryContainer) }
                }
                Text(
                    if (isPro) "Sesión terminada" else "Terminó tu sesión",
                    fontSize = 28.sp, fontWeight = FontWeight.SemiBold,
                )
                // alone is checked first, so an automatic exit shows the same message to both
                // roles.
                Text(
                    if (alone) "Saliste automáticamente porque nadie más estaba en la llamada. Así no se gastan minutos. Puedes volver a entrar."
                    else if (isPro) "Cuando quieras, escribe tus notas de la sesión en esta cita."
                    else "Gracias por darte este tiempo.",
                    color = t.onSurfaceVariant, textAlign = TextAlign.Center,
                )

                // Check-in de ánimo, solo tras una sesión real.
                if (onMood != null && !alone) {
                    Surface(Modifier.fillMaxWidth(), shape = RoundedCornerShape(24.dp), color = t.surfaceContainer) {
                        Column(Modifier.padding(18.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                            Text("¿Cómo te sientes ahora?", fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
                            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                                // The highlight moves at once on tap. saved is set only after
                                // onMood returns without throwing, and the launch runs in this
                                // screen's scope, so closing the screen cancels a pending save.
                                FACES.forEach { (n, l, icon) ->
                                    val on = mood == n
                                    Surface(
                                        onClick = { mood = n; scope.launch { onMood(n); saved = true } },
                                        modifier = Modifier.weight(1f),
                                        shape = RoundedCornerShape(if (on) 26.dp else 18.dp),
                                        color = if (on) t.primaryContainer else t.surface,
                                    ) {
                                        Column(Modifier.padding(vertical = 12.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                                            // The face's label doubles as its accessibility
                                            // description, since the icons carry no text of their
                                            // own.
                                            Icon(icon, contentDescription = l, modifier = Modifier.size(30.dp), tint = if (on) t.onPrimaryContainer else t.onSurfaceVariant)
                                            Text(l, color = if (on) t.onPrimaryContainer else t.onSurfaceVariant, fontSize = 11.sp, textAlign = TextAlign.Center, maxLines = 1)
                                        }
                                    }
                                }
                            }
                            if (saved) Text("Guardado en tu registro de ánimo.", color = t.primary, fontSize = 13.sp)
                        }
                    }
                }

                // Present only for non-professionals with a profileId; it opens that specialist's
                // public page in the browser.
                if (onBook != null) {
                    Button(onClick = onBook, modifier = Modifier.fillMaxWidth().height(54.dp), shape = RoundedCornerShape(27.dp)) { Text("Agendar otra cita") }
                }
                // Rejoin is offered only after an automatic exit because nobody else was in the
                // call.
                if (alone) {
                    FilledTonalButton(onClick = onRejoin, modifier = Modifier.fillMaxWidth().height(54.dp), shape = RoundedCornerShape(27.dp)) { Text("Volver a entrar") }
                }
                TextButton(onClick = onClose) { Text("Cerrar") }
                // Shown to patients only, whether or not the session was real.
                if (!isPro) Text("Si necesitas apoyo ahora mismo, en Ayuda tienes líneas 24 horas.", color = t.onSurfaceVariant, fontSize = 12.sp, textAlign = TextAlign.Center)
            }
        }
    }
}
