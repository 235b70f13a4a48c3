package org.seltelin.consultorio.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin
import org.seltelin.consultorio.R

/**
 * Ilustraciones dibujadas en código con formas geométricas que toman los colores del tema.
 */

/**
 * Any other resource id falls back to Sofas.
 */
private fun artFor(resId: Int): Art = when (resId) {
    R.drawable.art_comunidad -> Art.Community
    R.drawable.art_perdido -> Art.Search
    R.drawable.art_respira -> Art.Breathe
    R.drawable.art_recursos -> Art.Book
    else -> Art.Sofas
}

/** Un tiempo que avanza de 0 a 1 y vuelve a empezar sin fin. Parado (0.25) si UiPrefs.calm está activo. */
@Composable
private fun loop(duration: Int, label: String): Float {
    val valor by rememberInfiniteTransition(label = label).animateFloat(
        0f,
        1f,
        infiniteRepeatable(tween(duration, easing = LinearEasing)),
        label = label,
    )
    // The transition is created and keeps running in calm mode too; only its value is replaced. At
    // 0.25, wave() returns sin(π/2) = 1, so every scene freezes at the peak of its sway.
    return if (UiPrefs.calm) 0.25f else valor
}

/**
 * One full period per unit of t, so it loops seamlessly with loop().
 */
private fun wave(t: Float) = sin(t * 2 * PI.toFloat())

/** Escena viva. El canvas se dibuja en coordenadas de un viewBox de 320×200 y se escala. */
@Composable
fun ArtScene(art: Art, modifier: Modifier = Modifier) {
    val cs = MaterialTheme.colorScheme
    val t = loop(6000, "escena")  // tiempo de la escena
    val b = loop(2400, "rápido")  // tiempo del primer plano
    Box(
        modifier
            .clip(RoundedCornerShape(32.dp))
            .background(
                Brush.linearGradient(listOf(cs.surfaceContainerHigh, cs.primaryContainer.copy(alpha = 0.55f))),
            ),
    ) {
        // Fixing height to width·200/320 lets a single factor k scale both axes.
        Canvas(Modifier.fillMaxWidth().aspectRatio(320f / 200f)) {
            // Factor from viewBox units to pixels, e.g. a 640 px wide canvas gives k = 2.
            val k = size.width / 320f
            when (art) {
                Art.Sofas -> sofas(cs, k, t, b)
                Art.Community -> community(cs, k, t, b)
                Art.Search -> search(cs, k, t)
                Art.Breathe -> breathe(cs, k, t)
                Art.Book -> book(cs, k, t, b)
            }
        }
    }
}

/**
 * x, y, w, h and r are in viewBox units and are all multiplied by k.
 */
private fun DrawScope.rr(color: Color, x: Float, y: Float, w: Float, h: Float, k: Float, r: Float = 0f) =
    drawRoundRect(color, Offset(x * k, y * k), Size(w * k, h * k), CornerRadius(r * k))

/** El espacio compartido: dos sillones, una planta que se mece, una tetera humeante
 *  y una hoja que cruza con la brisa. */
private fun DrawScope.sofas(cs: ColorScheme, k: Float, t: Float, b: Float) {
    // el sol late despacio
    val sol = 26f + wave(t) * 2.5f
    drawCircle(cs.tertiaryContainer, (sol + 12f) * k, Offset(256f * k, 52f * k), alpha = 0.5f)
    drawCircle(cs.tertiary.copy(alpha = 0.55f), sol * k, Offset(256f * k, 52f * k))
    // suelo
    drawLine(cs.outlineVariant, Offset(28f * k, 172f * k), Offset(292f * k, 172f * k), 4f * k, StrokeCap.Round)
    rr(cs.secondary, 34f, 146f, 24f, 26f, k, 6f)                     // maceta
    // la planta se mece con la brisa, desde su maceta
    val meza = wave(t) * 4f
    val maceta = 146f
    // Both rotations pivot at (46, 146), the top center of the pot. The outer one sways the whole
    // plant and the inner one fans each leaf.
    withTransform({ rotate(meza, Offset(46f * k, maceta * k)) }) {
        listOf(-34f, -8f, 20f).forEachIndexed { i, a ->
            withTransform({ rotate(a, Offset(46f * k, maceta * k)) }) {
                drawOval(if (i == 1) cs.primary else cs.secondaryContainer, Offset(39f * k, 104f * k), Size(14f * k, 42f * k))
            }
        }
    }
    rr(cs.primary, 72f, 98f, 22f, 70f, k, 11f)                       // sillón izq · respaldo
    rr(cs.primary, 72f, 132f, 84f, 32f, k, 12f)                      // sillón izq · asiento
    rr(cs.primaryContainer, 98f, 138f, 52f, 10f, k, 5f)              // almohadón
    rr(cs.onSurfaceVariant, 80f, 164f, 5f, 8f, k, 2f)              // patas
    rr(cs.onSurfaceVariant, 144f, 164f, 5f, 8f, k, 2f)
    rr(cs.tertiary, 226f, 98f, 22f, 70f, k, 11f)                     // sillón der · respaldo
    rr(cs.tertiary, 164f, 132f, 84f, 32f, k, 12f)                    // sillón der · asiento
    rr(cs.tertiaryContainer, 170f, 138f, 52f, 10f, k, 5f)
    rr(cs.onSurfaceVariant, 171f, 164f, 5f, 8f, k, 2f)
    rr(cs.onSurfaceVariant, 235f, 164f, 5f, 8f, k, 2f)
    // tetera
    rr(cs.secondary, 146f, 150f, 28f, 5f, k, 2.5f)
    rr(cs.secondary, 157f, 154f, 6f, 18f, k, 2f)
    rr(cs.surfaceBright, 152f, 139f, 16f, 11f, k, 3f)
    // vapor de la tetera
    repeat(2) { i ->
        val v = (b + i * 0.5f) % 1f
        val vapor = Path().apply {
            moveTo((156 + i * 6f) * k, (136 - 18 * v) * k)
            cubicTo((152 + i * 6f) * k, (130 - 18 * v) * k, (162 + i * 6f) * k, (126 - 18 * v) * k, (156 + i * 6f) * k, (120 - 18 * v) * k)
        }
        drawPath(vapor, cs.onSurfaceVariant.copy(alpha = (1f - v) * 0.6f), style = Stroke(2 * k, cap = StrokeCap.Round))
    }
    // la hoja cruza con la brisa de izquierda a derecha, aparece y se desvanece
    val fx = 104f + t * 120f
    // sin(πt) runs 0→1→0 over one loop. The leaf rises 18 units at mid-crossing and its alpha is 0
    // at both ends, so the jump from x 224 back to 104 is never seen.
    val fy = 78f - (sin(PI.toFloat() * t) * 18f)
    val leaf = Path().apply {
        moveTo(fx * k, fy * k)
        lineTo((fx - 18f) * k, (fy - 7f) * k)
        lineTo((fx - 12f) * k, fy * k)
        lineTo((fx - 18f) * k, (fy + 6f) * k)
        close()
    }
    drawPath(leaf, cs.primary.copy(alpha = sin(PI.toFloat() * t).coerceIn(0f, 1f)))
    // estela de la hoja
    repeat(3) {
        drawCircle(cs.primary.copy(alpha = 0.4f * sin(PI.toFloat() * t).coerceIn(0f, 1f)), 1.6f * k, Offset((fx - 26f - it * 8f) * k, (fy + 1f) * k))
    }
}

/** Tres figuras que se mecen y, por turnos, abren un globo de diálogo. */
private fun DrawScope.community(cs: ColorScheme, k: Float, t: Float, b: Float) {
    // suelo
    drawLine(cs.outlineVariant, Offset(28f * k, 176f * k), Offset(292f * k, 176f * k), 4f * k, StrokeCap.Round)
    listOf(
        Triple(90f, cs.primary, cs.primaryContainer),
        Triple(160f, cs.tertiary, cs.tertiaryContainer),
        Triple(230f, cs.secondary, cs.secondaryContainer),
    ).forEachIndexed { i, (x, tono, claro) ->
        val bob = wave(t + i * 0.3f) * 3f                            // cada uno respira a su ritmo
        rr(tono, x - 26f, 128f + bob, 52f, 48f, k, 24f)
        drawCircle(tono, 17f * k, Offset(x * k, (110f + bob) * k))
        // por turnos, a uno se le abre un globo
        var turno = t * 3f - i
        // This wraps turno into [0, 3). The balloon opens only while turno < 1, so each figure
        // gets one third of the 6 s cycle. At t = 0.5, figure 1 has turno 0.5 and is fully open,
        // figure 0 has 1.5 and figure 2 has 2.5, so both are closed.
        if (turno < 0f) turno += 3f
        val abre = if (turno < 1f) sin(turno * PI.toFloat()).coerceIn(0f, 1f) else 0f
        // Below this, the balloon would be a speck and is not drawn.
        if (abre > 0.02f) {
            drawRoundRect(
                claro,
                Offset((x - 6f - 26f * abre) * k, (60f - 16f * abre) * k),
                Size(52f * abre * k, 32f * abre * k),
                CornerRadius(14f * k),
            )
            // tres puntos dentro del globo
            repeat(3) { p ->
                drawCircle(tono.copy(alpha = abre), 3f * k, Offset((x - 6f - 10f + p * 10f) * k, (60f + wave(b + p * 0.2f) * 2f) * k))
            }
        }
    }
}

/** Una lupa que recorre los puntos y resalta los que quedan cerca. */
private fun DrawScope.search(cs: ColorScheme, k: Float, t: Float) {
    // x makes one cycle and y two per loop, which traces a figure eight spanning x 90–230 and y
    // 74–126.
    val px = 160f + sin(t * 2 * PI.toFloat()) * 70f
    val py = 100f + sin(t * 2 * PI.toFloat() * 2) * 26f
    repeat(22) { i ->
        val cx = 40f + ((i * 53) % 240)
        val cy = 40f + ((i * 37) % 130)
        // Squared distance avoids a square root. The 30-unit radius matches the lens drawn below.
        val cerca = (cx - px) * (cx - px) + (cy - py) * (cy - py) < 30f * 30f
        drawCircle(if (cerca) cs.primary else cs.outlineVariant, (if (cerca) 5f else 3.5f) * k, Offset(cx * k, cy * k))
    }
    drawCircle(cs.primaryContainer.copy(alpha = 0.5f), 30f * k, Offset(px * k, py * k))
    drawCircle(cs.primary, 30f * k, Offset(px * k, py * k), style = Stroke(5f * k))
    // (21, 21) lies about 29.7 units from the center, so the handle starts on the lens rim.
    drawLine(cs.primary, Offset((px + 21f) * k, (py + 21f) * k), Offset((px + 42f) * k, (py + 42f) * k), 8f * k, StrokeCap.Round)
}

/** Tres ondas que se expanden y un centro que se infla y desinfla, leve. */
private fun DrawScope.breathe(cs: ColorScheme, k: Float, t: Float) {
    val c = Offset(160f * k, 100f * k)
    repeat(3) { i ->
        val fase = ((t + i / 3f) % 1f)
        drawCircle(
            cs.primary.copy(alpha = (1f - fase) * 0.35f),
            (30f + fase * 70f) * k, c,
            style = Stroke(3f * k),
        )
    }
    // The center scales between 0.88 and 1.12.
    val r = 1f + wave(t) * 0.12f
    drawCircle(cs.primaryContainer, 40f * r * k, c)
    drawCircle(cs.primary, 22f * r * k, c)
    // un par de hojas a los lados que se mecen
    listOf(60f to -30f, 260f to 30f).forEach { (x, d) ->
        withTransform({ rotate(d + wave(t) * 6f, Offset(x * k, 150f * k)) }) {
            drawOval(cs.secondaryContainer, Offset((x - 9f) * k, 104f * k), Size(18f * k, 50f * k))
            drawOval(cs.secondary, Offset((x - 4f) * k, 116f * k), Size(8f * k, 34f * k))
        }
    }
}

/** Un libro abierto que se mece y unas cruces titilantes. */
private fun DrawScope.book(cs: ColorScheme, k: Float, t: Float, b: Float) {
    drawLine(cs.outlineVariant, Offset(28f * k, 172f * k), Offset(292f * k, 172f * k), 4f * k, StrokeCap.Round)
    // The pages move in opposite directions by ±2 units while the spine stays put.
    val meze = wave(t) * 2f
    rr(cs.secondaryContainer, 92f, 96f + meze, 66f, 70f, k, 8f)
    rr(cs.tertiaryContainer, 162f, 96f - meze, 66f, 70f, k, 8f)
    rr(cs.primary, 156f, 92f, 8f, 78f, k, 4f)
    // renglones
    repeat(4) { i ->
        drawLine(
            cs.onSecondaryContainer.copy(alpha = 0.35f),
            Offset(102f * k, (112 + i * 12 + meze) * k), Offset(148f * k, (112 + i * 12 + meze) * k),
            3f * k, StrokeCap.Round,
        )
        drawLine(
            cs.onTertiaryContainer.copy(alpha = 0.35f),
            Offset(172f * k, (112 + i * 12 - meze) * k), Offset(218f * k, (112 + i * 12 - meze) * k),
            3f * k, StrokeCap.Round,
        )
    }
    // cruces de luz en el aire
    listOf(110f to 60f, 210f to 52f, 250f to 92f).forEachIndexed { i, (x, y) ->
        val titila = (sin((b + i * 0.33f) * 2 * PI.toFloat()) + 1f) / 2f * 7f + 2f
        drawLine(cs.tertiary, Offset((x - titila) * k, y * k), Offset((x + titila) * k, y * k), 2.5f * k, StrokeCap.Round)
        drawLine(cs.tertiary, Offset(x * k, (y - titila) * k), Offset(x * k, (y + titila) * k), 2.5f * k, StrokeCap.Round)
    }
    // Cosine puts this pulse a quarter cycle away from wave(t).
    drawCircle(cs.primary.copy(alpha = 0.5f), (5 + 1.5f * cos(t * 2 * PI.toFloat())) * k, Offset(60f * k, 70f * k))
}

/**
 * Componente del vacío: la escena + un texto cálido centrado.
 *
 * Al entrar, la ilustración brota con un rebote muy suave. Con UiPrefs.calm activo
 * aparece ya de una vez.
 */
@Composable
fun EmptyArtScene(art: Int, text: String, modifier: Modifier = Modifier) {
    // Starting at 1 in calm mode makes animateTo(1f) finish at once. LaunchedEffect(Unit) runs
    // once each time this enters composition.
    val aparicion = remember { Animatable(if (UiPrefs.calm) 1f else 0f) }
    LaunchedEffect(Unit) {
        // A damping ratio below 1 overshoots past 1. Alpha is clamped, but scale briefly exceeds 1
        // and the lift goes slightly negative.
        aparicion.animateTo(1f, spring(dampingRatio = 0.62f, stiffness = 200f))
    }
    Column(
        modifier.fillMaxWidth().padding(vertical = 8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // En pantallas anchas la escena se limita a 380 dp; en las angostas, a 460 dp.
        val ancho = if (LocalConfiguration.current.screenWidthDp >= 600) 380.dp else 460.dp
        ArtScene(
            artFor(art),
            Modifier.widthIn(max = ancho).fillMaxWidth(0.82f).graphicsLayer {
                // Reading the value inside the graphicsLayer lambda updates only the layer on each
                // frame, not the composition.
                val v = aparicion.value
                alpha = v.coerceIn(0f, 1f)
                scaleX = 0.9f + 0.1f * v
                scaleY = 0.9f + 0.1f * v
                // This offset is in pixels, not dp.
                translationY = (1f - v) * 40f
            },
        )
        Text(
            text,
            Modifier
                .padding(start = 12.dp, top = 16.dp, end = 12.dp)
                .graphicsLayer { alpha = aparicion.value.coerceIn(0f, 1f) },
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 15.sp,
            textAlign = TextAlign.Center,
        )
    }
}
