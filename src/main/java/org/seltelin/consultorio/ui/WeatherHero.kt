/*
 * Draws a fixed-height rounded card with the scene from Weather.now as its background, a caption
 * on the left and an optional trailing slot. Whether the scene is night sets the text color, the
 * veil tint and whether a darkening layer is drawn. Weather is asked to refresh once when the card
 * enters composition, and scene or reading changes are animated.
 */
package org.seltelin.consultorio.ui

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Tarjeta hero con la escena del clima actual de fondo y una leyenda a la
 * izquierda. Al mostrarse pide un refresco de [Weather].
 */
@Composable
fun WeatherHero(
    kicker: String,
    title: String,
    subtitle: String,
    modifier: Modifier = Modifier,
    trailing: @Composable () -> Unit = {},
) {
    // Keyed on Unit, so the refresh runs once per entry into composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { Weather.refresh() }
    val now = Weather.now
    val isNight = now.scene == Scene.Night
    val text = if (isNight) Color(0xFFF7F4EE) else Color(0xFF1C2B25)
    val shape = RoundedCornerShape(32.dp)

    // Children draw in declaration order (backdrop, veil, optional darkening, text), so text stays
    // on top, and the clip keeps every layer inside the corners.
    Box(modifier.fillMaxWidth().height(236.dp).clip(shape), contentAlignment = Alignment.TopStart) {
        // Keyed on the scene alone, so the backdrop fades only when the scene changes.
        AnimatedContent(now.scene, transitionSpec = { fadeIn() togetherWith fadeOut() }, label = "escena") {
            SceneBackdrop(it)
        }
        // Velo degradado desde la izquierda para que el texto se lea sobre la escena
        val mist = if (isNight) Color(0xFF0E201B) else Color(0xFFF7F4EE)
        // Alpha falls from 0.55 at the left edge to 0.08 at 55% of the width, then to zero at the
        // right.
        Box(
            Modifier.matchParentSize().background(
                Brush.horizontalGradient(
                    0f to mist.copy(alpha = 0.55f),
                    0.55f to mist.copy(alpha = 0.08f),
                    1f to Color.Transparent,
                ),
            ),
        )
        // Oscurecimiento extra con el tema oscuro cuando la escena es de día
        if (isAppDark() && !isNight) {
            // Drawn only with a dark app theme and a day scene, dimming it by 8%.
            Box(Modifier.matchParentSize().background(Color.Black.copy(alpha = 0.08f)))
        }
        Column(Modifier.padding(start = 18.dp, top = 14.dp, end = 14.dp, bottom = 18.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Keyed on the whole reading, so any change re-animates the pill; it enters from
                // half its own height above, e.g. -12px for a 24px pill.
                AnimatedContent(now, transitionSpec = { fadeIn() + slideInVertically { -it / 2 } togetherWith fadeOut() }, label = "clima") {
                    WeatherPill(it, isNight)
                }
                // Takes the leftover width, pushing trailing to the right end.
                Spacer(Modifier.weight(1f))
                trailing()
            }
            Spacer(Modifier.height(18.dp))
            // Limits the caption to 68% of the card, e.g. about 245dp of 360dp, keeping it over
            // the veiled side.
            Column(Modifier.fillMaxWidth(0.68f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text(kicker, color = text.copy(alpha = 0.78f), style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.Medium)
                Text(title, color = text, style = MaterialTheme.typography.headlineLarge, fontWeight = FontWeight.Bold)
                Text(subtitle, color = text.copy(alpha = 0.8f), style = MaterialTheme.typography.bodyMedium)
            }
        }
    }
}
