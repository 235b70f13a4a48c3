/*
 * Draws an animated full-screen sky behind composable content, choosing a two-color vertical
 * gradient and scene-specific decorations from a Scene value and the current Material 3 color
 * scheme. SkyBackground works out top and bottom colors for each scene and glides between them
 * when they change. A single infinite transition supplies a slow loop t, a fast loop and a
 * breathing pulse for all motion. Random positions for stars, drops and floating particles are
 * made once and reused on every frame. The Canvas paints back to front (gradient, day blobs, scene
 * elements, hills and particles, background clouds), then content is placed on top.
 */
package org.seltelin.consultorio.ui

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.graphics.luminance
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.random.Random

// Acentos que se mezclan con el esquema de color de Material 3 para componer los cielos.
private val Warm = Color(0xFFFF9F5A)       // luz cálida / anaranjado
private val Sun = Color(0xFFFFD36B)        // sol
private val MeadowLight = Color(0xFFD3E8DA)
private val MeadowDark = Color(0xFF1C3A2E)
private val DeepGreen = Color(0xFF376B57)
private val SageC = Color(0xFFA8C3B0)
private val PeachC = Color(0xFFE8B99D)

/**
 * Returns white for Night and Rain and the theme's onSurface for every other scene.
 */
@Composable
fun skyOnColor(scene: Scene): Color =
    if (scene == Scene.Night || scene == Scene.Rain) Color.White
    else MaterialTheme.colorScheme.onSurface

/**
 * Fondo de cielo animado en pantalla completa según la escena: dibuja el sol,
 * la luna y las estrellas, la lluvia o la niebla detrás del contenido.
 */
@Composable
fun SkyBackground(
    scene: Scene,
    modifier: Modifier = Modifier,
    cloudy: Boolean = false,
    calm: Boolean = false,
    content: @Composable BoxScope.() -> Unit = {},
) {
    val cs = MaterialTheme.colorScheme
    // A surface luminance below 0.4 counts as a dark theme. This picks the Day meadow base and
    // changes the alpha of the Day hills and the sage mix.
    val isDark = cs.surface.luminance() < 0.4f

    // Each branch yields a Pair that is destructured into top and bottom. A lerp fraction of 0.30
    // means 70% of the first color and 30% of the second.
    val (top, bottom) = when (scene) {
        Scene.Day -> {
            val pradera = if (isDark) MeadowDark else MeadowLight
            val base = lerp(pradera, cs.primaryContainer, 0.30f)
            val bajo = lerp(pradera, cs.surface, 0.35f)
            // The Day bottom color takes in 25% sage on a light theme but only 8% on a dark one.
            base to lerp(bajo, SageC, if (isDark) 0.08f else 0.25f)
        }
        Scene.Dawn  -> lerp(cs.tertiaryContainer, Warm, 0.25f) to
                       lerp(cs.primaryContainer, cs.surface, 0.4f)
        Scene.Dusk  -> lerp(cs.tertiary, Warm, 0.45f) to
                       lerp(cs.tertiaryContainer, cs.surface, 0.30f)
        Scene.Night -> lerp(Color(0xFF05060F), cs.primary, 0.22f) to
                       lerp(Color(0xFF05060F), cs.primaryContainer, 0.35f)
        Scene.Rain  -> lerp(Color(0xFF2B3340), cs.primary, 0.18f) to
                       lerp(Color(0xFF3A4350), cs.surfaceVariant, 0.40f)
        Scene.Fog   -> cs.surfaceVariant to lerp(cs.surfaceVariant, cs.surface, 0.5f)
    }
    // When the scene or theme changes, both colors move to the new values over 1200 ms instead of
    // jumping. topC is also used later to carve the moon.
    val topC by animateColorAsState(top, tween(1200), label = "cielo")
    val bottomC by animateColorAsState(bottom, tween(1200), label = "cielo2")

    val motion = rememberInfiniteTransition(label = "cielo")
    // t runs linearly from 0 to 1 and restarts every 30 s, or every 60 s when calm. The day blobs,
    // sun rays and stars use whole turns of it, so they line up at the restart.
    val t by motion.animateFloat(
        0f, 1f,
        infiniteRepeatable(tween(if (calm) 60000 else 30000, easing = LinearEasing)),
        label = "lento",
    )
    // Repeats every 1400 ms and drives only the falling rain.
    val fast by motion.animateFloat(
        0f, 1f,
        infiniteRepeatable(tween(1400, easing = LinearEasing)),
        label = "rápido",
    )
    // Swings between 0.85 and 1.1 and back, 4200 ms each way, and scales the sun radius.
    val pulse by motion.animateFloat(
        0.85f, 1.1f,
        infiniteRepeatable(tween(4200), RepeatMode.Reverse),
        label = "pulso",
    )

    // Each star holds an x fraction, a y fraction limited to the top 75% of the height, and a 0..1
    // value for phase and size. With no remember keys, the same stars survive recompositions and
    // scene changes.
    val stars = remember { List(70) { Triple(Random.nextFloat(), Random.nextFloat() * 0.75f, Random.nextFloat()) } }
    // Each drop holds an x fraction, a starting y fraction and a length factor from 0.6 to 1.4.
    val drops = remember { List(90) { Triple(Random.nextFloat(), Random.nextFloat(), 0.6f + Random.nextFloat() * 0.8f) } }
    // Each entry holds an x fraction, a y fraction and a speed from 0.4 to 1.4. They are used for
    // the Day floating particles, and speed also sets their size.
    val clouds = remember { List(14) { Triple(Random.nextFloat(), Random.nextFloat(), 0.4f + Random.nextFloat() * 1f) } }

    Box(modifier) {
        Canvas(Modifier.fillMaxSize()) {
            val w = size.width; val h = size.height
            // The three stops are spread evenly, so the last third of the height fades into the
            // surface color.
            drawRect(brush = Brush.verticalGradient(listOf(topC, bottomC, cs.surface)))

            if (scene == Scene.Day) {
                // Each triple is a color, a base x fraction and a phase in radians. Each blob's
                // center traces an ellipse, ±0.15w across and 0.35h ±0.18h down, once per loop of
                // t.
                listOf(
                    Triple(SageC, 0.20f, 0f),
                    Triple(DeepGreen, 0.80f, 2.0f),
                    Triple(PeachC, 0.55f, 4.0f),
                    Triple(cs.primary, 0.35f, 5.2f),
                ).forEach { (color, baseX, phase) ->
                    val ang = t * 6.283f + phase
                    val cx = (baseX + sin(ang) * 0.15f) * w
                    val cy = (0.35f + 0.18f * cos(ang)) * h
                    val center = Offset(cx, cy)
                    val radius = 0.60f * w
                    drawCircle(
                        brush = Brush.radialGradient(
                            listOf(color.copy(alpha = if (color == DeepGreen) 0.22f else 0.32f), Color.Transparent),
                            center = center, radius = radius,
                        ),
                        radius = radius, center = center,
                    )
                }
            }

            // Elementos propios de cada escena.
            when (scene) {
                Scene.Day, Scene.Dawn, Scene.Dusk -> {
                    // On Day the sun sits high on the right at (0.82w, 0.16h). On Dawn and Dusk it
                    // sits low and centered at (0.5w, 0.78h), and it is larger.
                    val sunY = if (scene == Scene.Day) h * 0.16f else h * 0.78f
                    val sunX = if (scene == Scene.Day) w * 0.82f else w * 0.5f
                    val center = Offset(sunX, sunY)
                    // For example, with w = 1000, Day and pulse = 1, r = 120, so the halo radius
                    // is 384 and the solid disc radius is 66.
                    val r = (if (scene == Scene.Day) w * 0.12f else w * 0.22f) * pulse
                    val sunColor = if (scene == Scene.Day) Sun else Warm
                    drawCircle(
                        brush = Brush.radialGradient(
                            listOf(sunColor.copy(alpha = 0.55f), Color.Transparent),
                            center = center, radius = r * 3.2f,
                        ),
                        radius = r * 3.2f, center = center,
                    )
                    drawCircle(sunColor.copy(alpha = 0.9f), radius = r * 0.55f, center = center)
                    if (scene == Scene.Day) {
                        // Twelve rays 30° apart run from 0.8r to 1.35r from the center and make
                        // one full turn per loop of t.
                        rotate(t * 360f, center) {
                            for (i in 0 until 12) {
                                val a = (i * PI / 6).toFloat()
                                drawLine(
                                    Sun.copy(alpha = 0.35f),
                                    Offset(center.x + cos(a) * r * 0.8f, center.y + sin(a) * r * 0.8f),
                                    Offset(center.x + cos(a) * r * 1.35f, center.y + sin(a) * r * 1.35f),
                                    strokeWidth = r * 0.12f, cap = StrokeCap.Round,
                                )
                            }
                        }
                    }
                }
                Scene.Night -> {
                    stars.forEach { (fx, fy, tw) ->
                        val twinkle = 0.25f + 0.75f * (0.5f + 0.5f * sin(t * 6.283f * 6 + tw * 6.28f))
                        drawCircle(
                            Color.White.copy(alpha = 0.85f * twinkle),
                            radius = 1.2f + tw * 1.6f,
                            center = Offset(fx * w, fy * h),
                        )
                    }
                    // The moon sits at (0.8w, 0.2h) with radius 0.07w, and its soft halo reaches
                    // four times that radius.
                    val c = Offset(w * 0.8f, h * 0.2f)
                    val mr = w * 0.07f
                    drawCircle(
                        brush = Brush.radialGradient(
                            listOf(Color.White.copy(alpha = 0.25f), Color.Transparent),
                            center = c, radius = mr * 4f,
                        ),
                        radius = mr * 4f, center = c,
                    )
                    drawCircle(Color(0xFFF4F1E6), radius = mr, center = c)
                    // A disc in the sky's top color, shifted right and up, covers part of the full
                    // moon and leaves a crescent.
                    drawCircle(topC, radius = mr * 0.92f, center = Offset(c.x + mr * 0.45f, c.y - mr * 0.25f))
                }
                Scene.Rain -> {
                    // Lengths from 0.6 to 1.4 all round to 1, so each drop crosses the screen once
                    // per loop of fast. For example, fy = 0.5, fast = 0.7 and len = 1.2 give (1.2
                    // % 1) = 0.2, so y = 0.2 × (h + 40) − 20. The extra 20 px above and below let
                    // streaks enter and leave off-screen.
                    drops.forEach { (fx, fy, len) ->
                        // A whole number of falls per loop of fast, so a drop doesn't jump when it restarts.
                        val y = ((fy + fast * len.roundToInt()) % 1f) * (h + 40f) - 20f
                        // x moves left as y grows, by 0.12 px per pixel of fall, which slants the
                        // rain. Each streak runs 4 px left and 18 × len px down.
                        val x = fx * w - y * 0.12f
                        drawLine(
                            Color.White.copy(alpha = 0.32f),
                            Offset(x, y), Offset(x - 4f, y + 18f * len),
                            strokeWidth = 2f, cap = StrokeCap.Round,
                        )
                    }
                }
                Scene.Fog -> {
                    for (i in 0 until 4) {
                        // Four fog bands slide from −0.3w to 1.3w per loop, staggered by 0.27 of a
                        // loop. They sit at 0.25h, 0.42h, 0.59h and 0.76h, each an oval 1.1w wide
                        // and 0.24h tall centered on (x, y).
                        val x = ((t + i * 0.27f) % 1f) * (w * 1.6f) - w * 0.3f
                        val y = h * (0.25f + i * 0.17f)
                        drawOval(
                            brush = Brush.radialGradient(
                                listOf(Color.White.copy(alpha = 0.35f), Color.Transparent),
                                center = Offset(x, y), radius = w * 0.55f,
                            ),
                            topLeft = Offset(x - w * 0.55f, y - h * 0.12f),
                            size = Size(w * 1.1f, h * 0.24f),
                        )
                    }
                }
            }

            // Colinas onduladas y partículas flotantes en la escena diurna.
            if (scene == Scene.Day) {
                // The three hills rest at 0.70h, 0.79h and 0.88h, and each later hill is painted
                // over the earlier ones.
                listOf(
                    SageC.copy(alpha = if (!isDark) 0.42f else 0.18f),
                    Color(0xFF6F9A83).copy(alpha = if (isDark) 0.25f else 0.30f),
                    DeepGreen.copy(alpha = if (isDark) 0.45f else 0.20f),
                ).forEachIndexed { index, color ->
                    val fi = index.toFloat()
                    val baseY = h * (0.09f * fi + 0.7f)
                    val path = Path()
                    // The path starts at the bottom-left corner, follows the wave, then drops to
                    // the bottom-right and closes, so the fill covers everything below the wave.
                    path.moveTo(0f, h)
                    var x = 0f
                    // Samples the wave every 8 px. The last sample can fall short of w, and the
                    // next lineTo closes the gap.
                    // Each hill drifts a whole number of waves per loop of t (1, 1 and 2), so its
                    // shape doesn't snap when t restarts.
                    while (x <= w) {
                        val nx = x / w
                        // Spatial frequency is (2.2 + index) half-waves across the width.
                        // Amplitude shrinks from 0.05h to 0.042h to 0.034h, and index is added as
                        // a fixed phase.
                        val y = baseY +
                            sin(nx * (2.2f + fi) * 3.1415927f + t * 6.283f * (1f + 0.4f * fi).roundToInt() + fi) *
                            h * (0.05f - 0.008f * fi)
                        path.lineTo(x, y)
                        x += 8f
                    }
                    path.lineTo(w, h)
                    path.close()
                    drawPath(path, color)
                }

                clouds.forEach { (fx, fy, speed) ->
                    val y = (((fy - t * (3.0f * speed).roundToInt()) % 1f) + 1f) % 1f * (h + 60f) - 30f
                    // Sways ±10 px sideways, three times per loop, with the phase set by x.
                    val jitter = sin(t * 6.283f * 3 + fx * 9f) * 10f
                    val x = fx * w + jitter
                    // The radius runs from 10 to 20 px. The gradient center is moved up and left,
                    // which gives an off-center highlight.
                    val cloudR = 6f + speed * 10f
                    drawCircle(
                        brush = Brush.radialGradient(
                            listOf(Color.White.copy(alpha = 0.6f), Color.White.copy(alpha = 0.08f), Color.White.copy(alpha = 0.22f)),
                            center = Offset(x - cloudR * 0.3f, y - cloudR * 0.3f),
                            radius = cloudR * 1.3f,
                        ),
                        radius = cloudR,
                        center = Offset(x, y),
                    )
                }
            }

            // Nubes de fondo cuando está nublado o llueve.
            if (cloudy || scene == Scene.Rain) {
                // Three cloud groups drift at rows 0.12h, 0.25h and 0.38h. Each is built from
                // three circles spaced 0.042w apart, with radius 0.07w scaled by 1, 1.3 and 0.9.
                for (i in 0 until 3) {
                    val x = ((t * 0.8f + i * 0.37f) % 1f) * (w * 1.5f) - w * 0.25f
                    val y = h * (0.12f + i * 0.13f)
                    // Night is reached here only when cloudy is true, and its puffs stay faint
                    // like those of Rain.
                    val puff = Color.White.copy(alpha = if (scene == Scene.Rain || scene == Scene.Night) 0.12f else 0.5f)
                    listOf(0f to 1f, 0.35f to 1.3f, 0.7f to 0.9f).forEach { (dx, s) ->
                        drawCircle(puff, radius = w * 0.07f * s, center = Offset(x + dx * w * 0.12f, y))
                    }
                }
            }
        }
        // Content is placed after the Canvas inside the Box, so it draws on top of the sky.
        content()
    }
}
