/*
 * Provides small Compose building blocks for section headings and a decorative animated line.
 * Kicker and SectionHead lay out text in the Material theme, and SectionHead passes its title to
 * TwoToneTitle. ThreadLine combines a one-time draw-in progress with an endlessly looping wave
 * phase, and reads both inside its Canvas. When UiPrefs.calm is true, the line starts fully drawn
 * and its wave stays still.
 */
package org.seltelin.consultorio.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathMeasure
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import kotlin.math.PI
import kotlin.math.sin

/** Etiqueta pequeña en mayúsculas. */
@Composable
fun Kicker(text: String, color: Color = MaterialTheme.colorScheme.onSurfaceVariant) {
    // Text is uppercased here, so callers pass it in normal case.
    Text(
        text.uppercase(), color = color, fontWeight = FontWeight.SemiBold,
        letterSpacing = 0.8.sp,
        style = MaterialTheme.typography.labelMedium,
    )
}

/** Cabecera de sección con dos tonos y acción opcional a la derecha. */
@Composable
fun SectionHead(strong: String, soft: String = "", action: String? = null, onAction: () -> Unit = {}) {
    Row(
        Modifier
            .fillMaxWidth()
            .padding(start = 0.dp, top = 18.dp, end = 0.dp, bottom = 2.dp),
        verticalAlignment = Alignment.Bottom,
    ) {
        TwoToneTitle(strong, soft, size = 24, modifier = Modifier.weight(1f))
        // The button is added only for a non-null action label, and the default onAction does
        // nothing.
        if (action != null) TextButton(onClick = onAction) { Text(action, fontWeight = FontWeight.SemiBold) }
    }
}

/**
 * Línea ondulada que se dibuja sola y luego ondula lentamente, con un punto
 * luminoso que viaja por su trazo.
 */
@Composable
fun ThreadLine(modifier: Modifier = Modifier) {
    val color = MaterialTheme.colorScheme.primary
    // Starting at 1f under calm makes the later animateTo(1f) finish at once, so the line shows
    // complete.
    val draw = remember { Animatable(if (UiPrefs.calm) 1f else 0f) }
    // Keyed on Unit, the draw-in runs once per entry into composition and does not restart on
    // recomposition.
    LaunchedEffect(Unit) {
        draw.animateTo(1f, tween(1800, easing = FastOutSlowInEasing))
    }
    val ripple = rememberInfiniteTransition(label = "hilo")
    // The phase sweeps linearly from 0 to 2π every 7000 ms. Because sin repeats every 2π, the
    // restart causes no visible jump.
    val phase by ripple.animateFloat(
        0f, (2 * PI).toFloat(),
        infiniteRepeatable(tween(7000, easing = LinearEasing)), label = "onda"
    )

    val wavePhase = if (UiPrefs.calm) 0f else phase   // calma: línea en reposo
    Canvas(modifier.fillMaxWidth().height(30.dp)) {
        val w = size.width
        val h = size.height
        val path = Path()
        val n = 80
        // Samples 81 points (0..80 inclusive). Amplitude grows from 0.12h at the left edge to
        // 0.30h at the right, and t·3.2π gives 1.6 full waves across the width.
        for (i in 0..n) {
            val t = i / n.toFloat()
            val x = w * t
            val amp = h * 0.30f * (0.4f + 0.6f * t)
            val y = h / 2 + sin(t * 3.2f * PI.toFloat() + wavePhase) * amp
            if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
        }
        // Dibuja solo una parte según el progreso (se "teje")
        val measure = PathMeasure().apply { setPath(path, false) }
        val len = measure.length
        val drawn = Path()
        // Only the first draw.value fraction of the length is copied, so at 0.5 half the curve
        // shows.
        measure.getSegment(0f, len * draw.value, drawn, true)
        drawPath(drawn, color = color, style = Stroke(width = 2.4.dp.toPx(), cap = StrokeCap.Round))
        // Punto luminoso en la punta del trazo
        val tipLen = len * draw.value
        // The dot sits at the end of the drawn segment, which at draw 0 is the curve's start.
        val pos = measure.getPosition(tipLen)
        drawCircle(color = color, radius = 4.5.dp.toPx(), center = pos)
    }
}
