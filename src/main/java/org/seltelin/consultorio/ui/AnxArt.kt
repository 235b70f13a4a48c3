/*
 * Draws the small scene chips for appointment times, round avatars with a colored halo, and a
 * fade-in entrance modifier. For a chip, the hour maps to a time slot, the slot and a dark flag
 * pick a palette, and a Canvas paints that palette as a sky scene behind the time text. For an
 * avatar, Coil loads the photo, and the first successful load samples its dominant color into the
 * shared photoColors map. Because that map is snapshot state, every GlowPhoto reading the same URL
 * recomposes and draws the halo once the color is stored.
 */
package org.seltelin.consultorio.ui

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.foundation.background
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathOperation
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import kotlinx.coroutines.delay

/** Franja del dia segun la hora "HH:mm" (sin hora legible cuenta como 0). */
fun slotTod(t: String): SlotTod {
    // Only the text before the first colon is parsed, so "07:30" gives 7 and "abc" gives 0.
    // Negative hours, 4 and 19 or later all fall to Noche; each range includes its start and
    // excludes its end, so 9 is Dia and 14 is Tarde.
    val hour = t.substringBefore(":").toIntOrNull() ?: 0
    return when (hour) {
        in 5 until 9 -> SlotTod.Amanecer
        in 9 until 14 -> SlotTod.Dia
        in 14 until 19 -> SlotTod.Tarde
        else -> SlotTod.Noche
    }
}

/** Paleta de la escena por franja: cielo arriba/abajo, sol, texto, nubes y borde. */
private fun slotPal(tod: SlotTod, dark: Boolean): SlotPal = when (tod) {
    // Within each slot, the third and sixth colors are the same in dark and light mode, so only
    // the other four change with the mode.
    SlotTod.Amanecer -> if (dark)
        SlotPal(Color(0xFF3A2E28), Color(0xFF2A221E), Color(0xFFE8A982), Color(0xFFF6D6BD),
            Color(0x2EFFFFFF), Color(0x33E8A982))
    else
        SlotPal(Color(0xFFFCEFE3), Color(0xFFF6D9C4), Color(0xFFE8A982), Color(0xFF7D4A2C),
            Color(0xD9FFFFFF), Color(0x33E8A982))
    SlotTod.Dia -> if (dark)
        SlotPal(Color(0xFF1E2B33), Color(0xFF1A2723), Color(0xFFF2C46D), Color(0xFFD7EDE1),
            Color(0x2EFFFFFF), Color(0x335FAE8F))
    else
        SlotPal(Color(0xFFEAF4FB), Color(0xFFDCEBE2), Color(0xFFF2C46D), Color(0xFF244A3B),
            Color(0xE6FFFFFF), Color(0x335FAE8F))
    SlotTod.Tarde -> if (dark)
        SlotPal(Color(0xFF3B261D), Color(0xFF2C1C16), Color(0xFFE07F57), Color(0xFFF7CDB6),
            Color(0x2EFFFFFF), Color(0x33E07F57))
    else
        SlotPal(Color(0xFFFBE2CF), Color(0xFFEFB998), Color(0xFFE07F57), Color(0xFF6D331A),
            Color(0xCCFFFFFF), Color(0x33E07F57))
    SlotTod.Noche -> if (dark)
        SlotPal(Color(0xFF15202C), Color(0xFF0E161F), Color(0xFFF1E6DD), Color(0xFFE9E3DA),
            Color(0xB3FFFFFF), Color(0x339FB7D6))
    else
        SlotPal(Color(0xFF22364A), Color(0xFF172634), Color(0xFFF1E6DD), Color(0xFFEDE6DD),
            Color(0xB3FFFFFF), Color(0x339FB7D6))
}

@Composable fun SlotSceneChip(
    t: String, modifier: Modifier = Modifier, selected: Boolean = false, onClick: () -> Unit
) {
    // Dark mode is judged from the theme's surface luminance rather than a system flag, so any
    // scheme with a surface darker than 0.4 gets the dark palettes.
    val dark = MaterialTheme.colorScheme.surface.luminance() < 0.4f
    val tod = slotTod(t); val s = slotPal(tod, dark)
    // Only the first two space-separated pieces of hora12's result are used, and a result with no
    // space leaves the suffix empty.
    val (main, era) = hora12(t).split(" ").let { it[0] to if (it.size > 1) it[1] else "" }
    Box(
        modifier = modifier.widthIn(min = 96.dp).height(46.dp)
            .clip(RoundedCornerShape(16.dp)).clickable(onClick = onClick),
        contentAlignment = Alignment.TopStart,
    ) {
        // A selected chip drops the whole drawn scene for a flat primary fill, and its text
        // switches to onPrimary.
        if (selected) {        // el seleccionado se pinta con el color primario
            Box(Modifier.matchParentSize().background(MaterialTheme.colorScheme.primary))
        } else {
            Canvas(Modifier.matchParentSize()) {
                val w = size.width; val h = size.height
                // cielo de la franja: gradiente vertical casi plano
                drawRect(Brush.verticalGradient(listOf(s.top, s.top, s.bottom)))
                when (tod) {
                    SlotTod.Noche -> {           // luna creciente arriba a la derecha
                        // The moon is positioned from the right edge in units of height, so it
                        // stays in the same corner at any chip width; at h = 46 its center sits
                        // 16.6 from the right and r is 6.4.
                        val c = Offset(w - h * 0.36f, h * 0.30f); val r = h * 0.14f
                        val mp = Path().apply { addOval(Rect(c, r)) }
                        val cp = Path().apply { addOval(Rect(Offset(c.x + r * 0.5f, c.y - r * 0.35f), r * 0.85f)) }
                        // Subtracting a smaller circle (0.85r) shifted right and up leaves a
                        // crescent whose dark side faces upper right.
                        val crescent = Path().apply { op(mp, cp, PathOperation.Difference) }
                        drawPath(crescent, s.sun)
                        // estrellas (puntos)
                        listOf(0.62f to 0.18f, 0.72f to 0.60f, 0.90f to 0.72f, 0.55f to 0.70f, 0.95f to 0.20f)
                            .forEachIndexed { i, (fx, fy) ->
                                drawCircle(s.cloud.copy(alpha = 0.45f + (i % 3) * 0.15f),
                                    radius = h * 0.022f, center = Offset(w * fx, h * fy))
                            }
                    }
                    else -> {
                        // The x of every sun position is measured from the right edge by a
                        // fraction of the height, so a wider chip moves the sun but does not
                        // stretch the scene.
                        val sx: Float; val sy: Float
                        when (tod) {                  // sol a la derecha; la altura depende de la franja
                            SlotTod.Amanecer -> { sx = w - h * 0.32f; sy = h * 0.82f }   // abajo
                            SlotTod.Dia      -> { sx = w - h * 0.40f; sy = h * 0.24f }
                            else             -> { sx = w - h * 0.22f; sy = h * 0.70f }   // tarde: mas bajo
                        }
                        // A faint disc of radius 0.26h under a solid core of 0.15h forms the glow.
                        // At most it reaches 0.66h from the right edge (Dia), about 30 at h = 46.
                        drawCircle(s.sun.copy(alpha = 0.22f), radius = h * 0.26f, center = Offset(sx, sy))
                        drawCircle(s.sun, radius = h * 0.15f, center = Offset(sx, sy))
                        // dos nubes sutiles
                        val by = h * 0.66f; val bx = w - h * 0.95f
                        // Both clouds hang around a point 0.95h left of the right edge. The
                        // second, smaller oval sits higher and overlaps the first to form one
                        // lumpy cloud.
                        drawOval(s.cloud, topLeft = Offset(bx - h * 0.28f, by - h * 0.10f), size = Size(h * 0.56f, h * 0.20f))
                        drawOval(s.cloud, topLeft = Offset(bx - h * 0.08f, by - h * 0.20f), size = Size(h * 0.32f, h * 0.24f))
                        // pajaro: dos arcos en trazo fino
                        val gx = w - h * 1.30f; val gy = h * 0.28f; val gs = h * 0.07f
                        val bird = Path().apply {
                            moveTo(gx, gy)
                            // Each arc spans 2·gs with its control point gs above the baseline, so
                            // the two arcs make a flat "m" about 4·gs wide (12.9 at h = 46).
                            quadraticBezierTo(gx + gs, gy - gs, gx + 2 * gs, gy)
                            quadraticBezierTo(gx + 3 * gs, gy - gs, gx + 4 * gs, gy)
                        }
                        drawPath(bird, s.text.copy(alpha = 0.45f), style = Stroke(h * 0.03f))
                    }
                }
                // borde sutil
                drawRoundRect(s.edge, cornerRadius = CornerRadius(16.dp.toPx()),
                    style = Stroke(1.dp.toPx()))
            }
        }
        // hora y sufijo a la izquierda, alineados por la base
        Row(Modifier.align(Alignment.CenterStart).padding(start = 12.dp, end = 34.dp, bottom = 2.dp),
            horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Bottom) {
            val fg = if (selected) MaterialTheme.colorScheme.onPrimary else s.text
            Text(main, color = fg, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            // The leading space is always drawn, even when the suffix is empty.
            Text(" $era", color = fg.copy(alpha = 0.80f), fontSize = 10.sp,
                fontWeight = FontWeight.ExtraBold,
                modifier = Modifier.padding(bottom = 2.dp))
        }
    }
}

/** Color dominante de la foto: promedio ponderado por saturacion, sin los tonos casi blancos o casi negros. */
private fun dominant(b: Bitmap): Color? {
    // The ARGB_8888 copy gives getPixel a fixed channel layout, and scaling to 20×20 with
    // filtering averages the photo down to 400 samples.
    val bmp = Bitmap.createScaledBitmap(b.copy(Bitmap.Config.ARGB_8888, false), 20, 20, true)
    var total = 0.0; var rs = 0.0; var gs = 0.0; var bs = 0.0
    for (x in 0 until 20) {
        for (y in 0 until 20) {
            val p = bmp.getPixel(x, y)
            val r = p shr 16 and 0xff; val g = p shr 8 and 0xff; val bl = p and 0xff
            val mx = maxOf(r, g, bl); val mn = minOf(r, g, bl)
            // Lightness is (max+min)/2 on a 0–1 scale. (240,240,250) gives 0.96 and is skipped,
            // while (200,100,50) gives 0.49, saturation 0.75 and weight 0.5625·2+0.15 ≈ 1.28. A
            // grey pixel weighs only 0.15, so vivid pixels dominate by up to about 14 to 1.
            val light = (mx + mn) / 510.0
            val sat = if (mx == 0) 0.0 else (mx - mn).toDouble() / mx
            if (light > 0.94 || light < 0.06) continue
            val wt = sat * sat * 2 + 0.15
            rs += r * wt; gs += g * wt; bs += bl * wt; total += wt
        }
    }
    // When every sample is nearly white or nearly black, nothing is weighted and the photo gets no
    // halo. The alpha channel is never considered.
    if (total == 0.0) return null
    return Color((rs / total).toFloat() / 255f, (gs / total).toFloat() / 255f, (bs / total).toFloat() / 255f)
}

// halo del avatar: color dominante de cada foto, por URL
private val photoColors = mutableStateMapOf<String, Color>()

@Composable fun GlowPhoto(url: String, name: String, size: Int) {
    // The "http" prefix test also matches https, and any other value is treated as a path appended
    // to WEB.
    val full = if (url.startsWith("http")) url else "$WEB$url"
    // Reading the map during composition subscribes this avatar, so the halo appears on the
    // recomposition after onSuccess stores the color.
    val glow = photoColors[full]                       // aparece en cuanto la foto termina de cargar
    val shape = CircleShape
    val ctx = LocalContext.current
    Box(modifier = Modifier.size(size.dp).drawBehind {               // halo radial detras de la foto
            // The gradient is centered at 60% of the height, and its radius of 0.78 of the width
            // reaches past the box, so the glow spills outside it.
            if (glow != null) drawCircle(Brush.radialGradient(
                colors = listOf(glow.copy(alpha = 0.55f), glow.copy(alpha = 0f)),
                center = Offset(this.size.width / 2, this.size.height * 0.60f),     // algo por debajo del centro
                radius = this.size.width * 0.78f), radius = this.size.width * 0.78f,
                center = Offset(this.size.width / 2, this.size.height * 0.60f))
        }, contentAlignment = Alignment.Center) {
        Box(Modifier.size(size.dp).clip(shape).background(MaterialTheme.colorScheme.primaryContainer),
            contentAlignment = Alignment.Center) {
            if (url.isNotBlank()) {
                // la foto encima; el halo queda detras
                val request = remember(full) { ImageRequest.Builder(ctx).data(full).allowHardware(false).build() }
                AsyncImage(
                    model = request,
                    contentDescription = null, contentScale = ContentScale.Crop,
                    modifier = Modifier.size(size.dp).clip(shape),
                    onSuccess = { st -> if (photoColors[full] == null) {
                        ((st.result.drawable as? BitmapDrawable)?.bitmap)?.let {
                            val c = runCatching { dominant(it) }.getOrNull()   // un fallo deja la foto sin halo
                            if (c != null) photoColors[full] = c
                        }
                    } })
            } else {   // inicial del nombre
                // A blank name shows "A". The letter's size scales with the avatar, so size 52
                // gives 20sp.
                Text(name.trim().take(1).uppercase().ifBlank { "A" },
                    color = MaterialTheme.colorScheme.onPrimaryContainer,
                    fontSize = (size / 2.6).sp,
                    fontWeight = FontWeight.Bold)
            }
        }
    }
}

/** Ilustracion para estados vacios; delega en EmptyArtScene. */
@Composable fun EmptyArt(art: Int, text: String, modifier: Modifier = Modifier) = EmptyArtScene(art, text, modifier)

/**
 * composed gives each element its own visibility state and effect.
 */
fun Modifier.appear(delayMs: Int = 0): Modifier = composed {
    // entrada con fundido y desplazamiento; con UiPrefs.calm arranca ya visible (sin animacion)
    val visible = remember { mutableStateOf(UiPrefs.calm) }
    // The effect is keyed on Unit, so it runs once per element; a later change to delayMs does not
    // restart it.
    LaunchedEffect(Unit) { if (delayMs > 0) delay(delayMs.toLong()); visible.value = true }
    val alpha by animateFloatAsState(
        targetValue = if (visible.value) 1f else 0f,
        animationSpec = tween(420, easing = FastOutSlowInEasing), label = "aparece")
    Modifier.graphicsLayer {
        this.alpha = alpha
        // The offset shrinks as alpha rises: 18dp down at alpha 0, 9dp at 0.5, and none at 1, so
        // the element slides up while it fades in.
        translationY = (1f - alpha) * 18.dp.toPx()
    }
}
