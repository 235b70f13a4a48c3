/*
 * Runs a timed splash sequence driven by five Animatable values that all start on the first
 * composition. One LaunchedEffect coroutine owns the timeline: it launches the fade, logo and
 * ripple animations as concurrent child coroutines, but suspends on the title and exit animations
 * so those steps run in order. The drawing code only reads these values inside graphicsLayer and
 * Canvas blocks. The caller's onDone runs once the exit fade has finished.
 */
package org.seltelin.consultorio.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.seltelin.consultorio.R

/**
 * Opening splash: the logo springs in with an expanding ripple ring and a chime,
 * the title slides up, then the whole screen fades out and [onDone] is called.
 */
@Composable
fun OpenSplash(title: String, onDone: () -> Unit) {
    val ctx = LocalContext.current
    // Starts at 0.4 so the logo grows to full size; with a damping ratio of 0.45 the spring
    // overshoots past 1 and settles back, which gives the bounce.
    val logo = remember { Animatable(0.4f) }
    val fade = remember { Animatable(0f) }
    val ripple = remember { Animatable(0f) }
    val text = remember { Animatable(0f) }
    val out = remember { Animatable(1f) }
    // Keyed on Unit so the timeline runs once each time this enters composition. Timing: the fade
    // and spring start at 0 ms, the chime and ripple at 140 ms, the title runs from 360 to 780 ms,
    // and the exit fade from 1300 to 1660 ms, after which onDone is called.
    LaunchedEffect(Unit) {
        launch { fade.animateTo(1f, tween(260)) }
        launch { logo.animateTo(1f, spring(dampingRatio = 0.45f, stiffness = Spring.StiffnessLow)) }
        delay(140)
        Sound.chime(ctx)
        launch { ripple.animateTo(1f, tween(1100, easing = FastOutSlowInEasing)) }
        delay(220)
        text.animateTo(1f, tween(420))
        delay(520)
        out.animateTo(0f, tween(360))
        onDone()
    }
    val primary = MaterialTheme.colorScheme.primary
    // Opaque layer over the UI — alpha controls the fade-out
    Box(
        modifier = Modifier
            .fillMaxSize()
            .graphicsLayer { alpha = out.value }
            .background(MaterialTheme.colorScheme.surface),
        contentAlignment = Alignment.Center,
    ) {
        // impact ripple ring expanding from the logo
        Canvas(Modifier.size(320.dp)) {
            // Draws two rings, the second trailing by 0.18 of the ripple progress. Because ripple
            // stops at 1, that ring ends at t = 0.82 and stays faintly visible until the screen
            // fades out.
            repeat(2) { i ->
                val lag = i * 0.18f
                val t = (ripple.value - lag).coerceIn(0f, 1f)
                if (t > 0f) {
                    val a = (1f - t)
                    // At ripple 0.5 the first ring has t = 0.5, giving a radius of 160 dp × 0.65 =
                    // 104 dp, an alpha of 0.25 and a stroke of 1.5 dp plus 1 px.
                    drawCircle(
                        primary.copy(alpha = a * 0.5f),
                        radius = size.minDimension / 2 * (0.3f + t * 0.7f),
                        style = Stroke(width = 3.dp.toPx() * a + 1f),
                    )
                }
            }
        }
        Column(
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Image(
                painter = painterResource(R.drawable.logo_mark),
                contentDescription = null,
                modifier = Modifier
                    .size(104.dp)
                    .graphicsLayer {
                        scaleX = logo.value
                        scaleY = logo.value
                        alpha = fade.value
                    },
                colorFilter = ColorFilter
                    .tint(MaterialTheme.colorScheme.onSurface),
            )
            Spacer(Modifier.height(18.dp))
            Text(
                title,
                modifier = Modifier.graphicsLayer {
                    alpha = text.value
                    // Slides the title up from 24 px below its resting place to 0 as it fades in.
                    translationY = (1f - text.value) * 24f
                },
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = 26.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = (-0.6).sp,
            )
        }
    }
}
