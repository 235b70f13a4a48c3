package org.seltelin.consultorio.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

object WeatherHeroSingletons {
  /**
   * Every scene renders full width at a fixed 236 dp, so switching scenes never changes the
   * height.
   */
  internal val sceneBackdrop: (@Composable AnimatedContentScope.(Scene) -> Unit) = { s ->
    SceneVideo(s, Modifier.fillMaxWidth().height(236.dp))
  }

  /**
   * Renders nothing.
   */
  internal val emptyContent: (@Composable () -> Unit) = {}
}

/** Fondo de la tarjeta de clima: la escena en video (el cuerpo del AnimatedContent de WeatherHero). */
@Composable
fun AnimatedContentScope.SceneBackdrop(scene: Scene) = WeatherHeroSingletons.sceneBackdrop(this, scene)
