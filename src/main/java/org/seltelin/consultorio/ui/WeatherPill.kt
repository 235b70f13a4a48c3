/*
 * Draws an animated weather icon on a Canvas and shows it inside a rounded pill with the
 * temperature and a label. glyphOf reduces a WeatherNow's code and scene to one Glyph.
 * WeatherGlyph then draws that glyph with the cloud, sun and crescent helpers, moved by four
 * looping values from a single infinite transition. All drawing coordinates are multiples of a
 * unit taken from a 24-unit square box. WeatherPill puts the glyph in a Row next to the optional
 * temperature and the label text.
 */
package org.seltelin.consultorio.ui

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathOperation
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.cos
import kotlin.math.sin

// ── Glifos animados del clima ──
private val SunC = Color(0xFFE8A27C); private val SunSoft = Color(0xFFF2C6A8)
private val Moon = Color(0xFFF1E6DD)
private val CloudLight = Color(0xFFFFFFFF); private val CloudGrey = Color(0xFFB8C4C1)
private val Drop = Color(0xFF6E9C8A); private val Bolt = Color(0xFFF2C66B)

/**
 * The checks run in a fixed order, so the first match wins. A Night scene with code 61 becomes
 * Rain, because the rain check comes before the scene check. A null code skips every code test and
 * falls through to the scene and cloudy flags.
 */
private fun glyphOf(w: WeatherNow): Glyph {
    val c = w.code
    if (c != null && c in 95..99) return Glyph.Storm
    if (w.scene == Scene.Rain || (c != null && (c in 51..67 || c in 80..82))) return Glyph.Rain
    if (w.scene == Scene.Fog || c == 45 || c == 48) return Glyph.Fog
    if (c == 3) return Glyph.Clouds
    return when (w.scene) {
        Scene.Night -> if (w.cloudy) Glyph.PartMoon else Glyph.Moon
        Scene.Dawn, Scene.Dusk -> Glyph.Rise
        else -> if (w.cloudy) Glyph.PartSun else Glyph.Sun
    }
}

/**
 * Three overlapping circles sit on a rounded bar that runs from cx - r to cx + 1.15r. Every offset
 * scales with r, so one cloud shape works at any size.
 */
private fun DrawScope.cloud(cx: Float, cy: Float, r: Float, col: Color) {
    drawCircle(col, r * 0.62f, Offset(cx - r * 0.45f, cy + r * 0.08f))
    drawCircle(col, r * 0.80f, Offset(cx + r * 0.10f, cy - r * 0.18f))
    drawCircle(col, r * 0.55f, Offset(cx + r * 0.62f, cy + r * 0.12f))
    drawRoundRect(col, Offset(cx - r * 1.0f, cy + r * 0.05f), Size(r * 2.15f, r * 0.62f),
        CornerRadius(r * 0.31f, r * 0.31f))
}

/**
 * Only the eight rays sit inside the rotate transform; the disc is drawn after it at the same
 * centre. The rays are 45° apart and run from 1.35r to 1.8r out from the centre.
 */
private fun DrawScope.sun(c: Offset, r: Float, spin: Float, col: Color = SunC) {
    withTransform({ rotate(spin * 360f, c) }) {
        for (i in 0 until 8) {
            val a = i * (Math.PI.toFloat() / 4f)
            drawLine(col, Offset(c.x + cos(a) * r * 1.35f, c.y + sin(a) * r * 1.35f),
                Offset(c.x + cos(a) * r * 1.80f, c.y + sin(a) * r * 1.80f),
                strokeWidth = r * 0.32f, cap = StrokeCap.Round)
        }
    }
    drawCircle(col, r, c)
}

/**
 * The crescent is the moon oval minus a slightly smaller oval shifted right and up. Whatever the
 * shift leaves uncovered is the lit edge.
 */
private fun DrawScope.crescent(c: Offset, r: Float) {
    val moon = Path().apply { addOval(Rect(c, r)) }
    val bite = Path().apply { addOval(Rect(Offset(c.x + r * 0.55f, c.y - r * 0.40f), r * 0.9f)) }
    drawPath(Path().apply { op(moon, bite, PathOperation.Difference) }, Moon)
}

/** Glifo animado del clima: sol que gira, nube a la deriva, gotas que caen,
 *  rayo que brilla, niebla ondulante, luna con tintineo, luna tras nube, salida. */
@Composable
fun WeatherGlyph(w: WeatherNow, size: Dp = 22.dp) {
    val glyph = glyphOf(w)
    val inf = rememberInfiniteTransition(label = "glifo")
    // spin goes 0→1 in 16 s with linear easing and restarts each loop. Since the value is turned
    // into degrees, 1 and 0 give the same angle.
    val spin by inf.animateFloat(0f, 1f, infiniteRepeatable(tween(16000, easing = LinearEasing)), "giro")
    // drift swings between -1 and 1 and back again. It is multiplied by small unit counts to sway
    // clouds, fog and the rising sun.
    val drift by inf.animateFloat(-1f, 1f, infiniteRepeatable(tween(2600), RepeatMode.Reverse), "flota")
    val fall by inf.animateFloat(0f, 1f, infiniteRepeatable(tween(900, easing = LinearEasing)), "cae")
    val twinkle by inf.animateFloat(0.25f, 1f, infiniteRepeatable(tween(1300), RepeatMode.Reverse), "brilla")
    Canvas(Modifier.size(size)) {
        // With a 66 px canvas, u = 66 / 24 = 2.75 px. So sun(center, u * 5.2f) gives a disc of
        // radius about 14.3 px.
        val u = this.size.minDimension / 24f  // escena base = caja de 24px
        when (glyph) {
            Glyph.Sun -> sun(center, u * 5.2f, spin)
            Glyph.PartSun -> {
                sun(Offset(9f * u, 9f * u), u * 4.2f, spin)
                cloud(14f * u + drift * u * 1.2f, 15f * u, u * 5.6f, CloudLight)
            }
            Glyph.Clouds -> {
                cloud(9f * u - drift * u, 10f * u, u * 4.6f, CloudGrey)
                cloud(14f * u + drift * u * 1.3f, 15f * u, u * 5.6f, CloudLight)
            }
            Glyph.Rain, Glyph.Storm -> {
                cloud(12f * u + drift * u * 0.6f, 9f * u, u * 6f,
                    if (glyph == Glyph.Storm) CloudGrey else CloudLight)
                for (i in 0 until 3) {
                    // Each drop is offset by a third of a cycle, so the three never line up. With
                    // fall = 0.5 and i = 2, f = (0.5 + 0.667) % 1 ≈ 0.17.
                    val f = (fall + i / 3f) % 1f
                    val x = (7.5f + i * 4.5f) * u
                    val y = (14f + f * 8f) * u
                    // Alpha goes from 1 at the top of the fall to 0.4 at the bottom. The drop
                    // moves 8u down over one cycle of f.
                    drawLine(Drop.copy(alpha = 1f - f * 0.6f), Offset(x, y), Offset(x - u * 1.2f, y + u * 2.6f),
                        strokeWidth = u * 1.6f, cap = StrokeCap.Round)
                }
                // The bolt is only added for Storm; its opacity follows twinkle, so it pulses
                // between 0.25 and 1.
                if (glyph == Glyph.Storm) drawPath(
                    Path().apply {
                        moveTo(13f * u, 13f * u); lineTo(10f * u, 18f * u); lineTo(12.6f * u, 18f * u)
                        lineTo(11f * u, 23f * u); lineTo(16f * u, 16.5f * u); lineTo(13.3f * u, 16.5f * u); close()
                    }, Bolt.copy(alpha = twinkle))
            }
            Glyph.Fog -> repeat(3) { i ->
                val y = (8f + i * 4.5f) * u
                // Even-numbered lines move with drift and odd ones against it, so the fog bands
                // slide in opposite directions.
                val dx = drift * (if (i % 2 == 0) 1.6f else -1.6f) * u
                drawLine(CloudGrey, Offset(4f * u + dx, y), Offset(20f * u + dx, y),
                    strokeWidth = u * 2.2f, cap = StrokeCap.Round)
            }
            Glyph.Moon -> {
                // The halo radius runs from 8.1u to 9u as twinkle goes from 0.25 to 1.
                drawCircle(Moon.copy(alpha = 0.18f), u * 9f * (0.9f + twinkle * 0.1f), center)
                crescent(Offset(11f * u, 12.5f * u), u * 6.4f)
                drawCircle(Moon.copy(alpha = twinkle), u * 1.1f, Offset(19.5f * u, 6f * u))
                // 1.25 - twinkle maps 0.25..1 to 1..0.25. This small star is bright when the other
                // star is dim.
                drawCircle(Moon.copy(alpha = 1.25f - twinkle), u * 0.8f, Offset(17f * u, 18.5f * u))
            }
            Glyph.PartMoon -> {
                crescent(Offset(9.5f * u, 9.5f * u), u * 5.2f)
                cloud(14f * u + drift * u * 1.2f, 15.5f * u, u * 5.4f, Color(0xFFDCE4E1))
            }
            Glyph.Rise -> {
                // The sun moves up and down by up to 1.2u around 15u. Its lower part stays behind
                // the horizon lines drawn after it.
                val y = 15f * u - drift * u * 1.2f
                drawCircle(SunSoft.copy(alpha = 0.5f), u * 8.5f, Offset(12f * u, y))
                drawCircle(SunC, u * 5.4f, Offset(12f * u, y))
                val hz = Color(0xFF8FB49B)
                drawLine(hz, Offset(3f * u, 17.5f * u), Offset(21f * u, 17.5f * u),
                    strokeWidth = u * 2.0f, cap = StrokeCap.Round)
                drawLine(hz.copy(alpha = 0.6f), Offset(6f * u, 21f * u), Offset(18f * u, 21f * u),
                    strokeWidth = u * 1.6f, cap = StrokeCap.Round)
            }
        }
    }
}

/**
 * Pastilla de clima: glifo animado + temperatura + etiqueta con ciudad.
 * Fondo de cristal blanco translúcido, más transparente en modo oscuro.
 */
@Composable
fun WeatherPill(w: WeatherNow, dark: Boolean, modifier: Modifier = Modifier) {
    // The text colour is light in dark mode and dark otherwise, so it contrasts with the
    // translucent white background.
    val fg = Color(if (dark) 0xFFF7F4EE else 0xFF1C2B25)
    val bg = Color.White.copy(alpha = if (dark) 0.14f else 0.72f)
    Row(
        modifier = modifier
            .clip(CircleShape)
            .background(bg)
            .padding(start = 8.dp, end = 12.dp, top = 5.dp, bottom = 5.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        WeatherGlyph(w, size = 22.dp)
        // When temp is null, no temperature text is shown and the spacing collapses around the
        // missing item.
        w.temp?.let {
            Text("$it°", color = fg, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        }
        // The city is only added, after a " · " separator, when it is not blank. Otherwise the
        // label is shown alone on one line.
        Text(
            w.label + (w.city.takeIf { it.isNotBlank() }?.let { " · $it" } ?: ""),
            color = fg.copy(alpha = 0.82f), fontSize = 12.5.sp, fontWeight = FontWeight.Medium,
            maxLines = 1,
        )
    }
}
