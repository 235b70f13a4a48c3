/*
 * Draws the auth-screen backdrop and a slide-up entrance modifier. AuthBackdrop calls
 * Weather.refresh once, reads Weather.now and hands its scene and cloudy values to SkyBackground.
 * Inside it, a Canvas draws three soft color blobs whose centers circle on one shared, endlessly
 * repeating phase, and the caller's content is drawn after them. enterUp runs its own Animatable
 * from 0 to 1 after an optional delay and maps that value to opacity and a vertical offset.
 */
package org.seltelin.consultorio.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.lerp
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

// Fondo de las pantallas de autenticación: cielo reactivo al clima con
// burbujas de color a la deriva.
@Composable
fun AuthBackdrop(content: @Composable BoxScope.() -> Unit) {
    LaunchedEffect(Unit) { Weather.refresh() }
    val w = Weather.now
    val scheme = MaterialTheme.colorScheme
    val t = rememberInfiniteTransition(label = "burbujas")
    // The phase rises linearly from 0 to 2π over 18 s and restarts. Since cos and sin match at 0
    // and 2π, the restart causes no jump.
    val pase by t.animateFloat(
        initialValue = 0f,
        targetValue = (2 * PI).toFloat(),
        animationSpec = infiniteRepeatable(tween(18_000, easing = LinearEasing)),
        label = "fase"
    )
    SkyBackground(w.scene, Modifier.fillMaxSize(), w.cloudy, false) {
        Canvas(Modifier.fillMaxSize()) {
            // Each Triple is a color, a horizontal center fraction and a phase offset. The offsets
            // sit about a third of a turn apart, so the blobs never move in step.
            listOf(
                Triple(lerp(scheme.primary, Color(0xFF376B57), 0.5f), 0.25f, 0f),
                Triple(Color(0xFFE8B99D), 0.75f, 2.1f),
                Triple(lerp(scheme.secondary, Color(0xFFA8C3B0), 0.6f), 0.5f, 4.2f)
            ).forEach { (color, ancho, defase) ->
                val px = size.width * (ancho + cos(pase + defase) * 0.18f)
                // X swings ±18% of the width around its fraction, and Y swings ±20% of the height
                // around 45%. For example, the first blob at phase 0 has cos = 1, so px = 0.43 ×
                // width and py = 0.45 × height.
                val py = size.height * (0.45f + sin(pase + defase) * 0.2f)
                val centro = Offset(px, py)
                // The radius depends on width only. On a 400 px wide canvas each blob has a 220 px
                // radius, so neighbouring blobs overlap.
                val radio = size.width * 0.55f
                // The gradient radius equals the circle radius, so the color fades from 22% alpha
                // to fully transparent exactly at the edge and leaves no hard rim.
                drawCircle(
                    brush = Brush.radialGradient(
                        colors = listOf(color.copy(alpha = 0.22f), Color.Transparent),
                        center = centro, radius = radio
                    ),
                    radius = radio, center = centro
                )
            }
        }
        // Content is called after the Canvas in the same scope, so it is drawn on top of the
        // blobs.
        content()
    }
}

// Entra desde abajo conforme aparece, tras un retardo opcional.
@Composable
fun Modifier.enterUp(delayMs: Int = 0): Modifier {
    // remember keeps one Animatable across recompositions. Starting at 0 means the element begins
    // invisible and 90 px low.
    val a = remember { Animatable(0f) }
    LaunchedEffect(Unit) {
        kotlinx.coroutines.delay(delayMs.toLong())
        a.animateTo(1f, spring(dampingRatio = 0.7f, stiffness = 200f))
    }
    return graphicsLayer {
        // A spring with damping 0.7 overshoots past 1, so alpha is clamped. Translation is not
        // clamped, so the element briefly rises above its rest position; at value 0.5 it sits 45
        // px down.
        alpha = a.value.coerceIn(0f, 1f)
        translationY = (1f - a.value) * 90f
    }
}
