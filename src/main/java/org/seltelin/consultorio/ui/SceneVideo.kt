/*
 * Shows a scene's poster image cropped to fill its box and, unless the system animator duration
 * scale is zero or UiPrefs.calm is set, fades a muted, looping video of the same scene in over it.
 * sceneMedia picks the video and poster for a Scene. SceneVideo gives each scene its own
 * MediaPlayer, loads it once the TextureView's surface exists, and raises the video's alpha once
 * the first frame renders. A lifecycle observer pauses and resumes playback, and leaving
 * composition releases the player; cover keeps the video centre-cropped as sizes change.
 */
package org.seltelin.consultorio.ui

import android.graphics.Matrix
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.net.Uri
import android.provider.Settings
import android.view.Surface
import android.view.TextureView
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import org.seltelin.consultorio.R

/**
 * Returns the raw video id first and the poster drawable second; as an expression, the when needs
 * a branch for every Scene value.
 */
private fun sceneMedia(s: Scene): Pair<Int, Int> = when (s) {
    Scene.Dawn -> R.raw.hero_amanecer to R.drawable.hero_amanecer
    Scene.Day -> R.raw.hero_dia to R.drawable.hero_dia
    Scene.Dusk -> R.raw.hero_atardecer to R.drawable.hero_atardecer
    Scene.Night -> R.raw.hero_noche to R.drawable.hero_noche
    Scene.Rain -> R.raw.hero_lluvia to R.drawable.hero_lluvia
    Scene.Fog -> R.raw.hero_niebla to R.drawable.hero_niebla
}

// Scales the video so it fills the view, cropping around the centre.
private fun cover(v: TextureView, vw: Int, vh: Int) {
    // Does nothing until both the video and the view have a size; the size-changed callbacks call
    // it again later.
    if (vw <= 0 || vh <= 0 || v.width <= 0 || v.height <= 0) return
    // The larger ratio makes the video cover both dimensions. Example: a 1920x1080 video in a
    // 1000x1000 view gives 0.52 and 1.0 (rounded), so s is about 0.93 and the video becomes about
    // 1778x1000.
    val s = maxOf(v.width.toFloat() / vw, v.height.toFloat() / vh)
    val m = Matrix()
    // TextureView stretches the frame to the view's size, so each scale is relative to the view.
    // In the example, x becomes about 1.78 and y becomes 1.0. The pivot at the centre crops equal
    // amounts from both sides.
    m.setScale(vw * s / v.width, vh * s / v.height, v.width / 2f, v.height / 2f)
    v.setTransform(m)
}

@Composable
fun SceneVideo(scene: Scene, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    val (raw, poster) = sceneMedia(scene)
    // Read once for each composition instance. If reading the setting fails, motion stays allowed.
    val reducedMotion = remember {
        runCatching {
            Settings.Global.getFloat(
                context.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 1f
            ) == 0f
        }.getOrDefault(false)
    }

    Box(modifier) {
        // The poster is always drawn underneath. It shows while the video loads, when video is
        // turned off, or if playback fails.
        Image(painterResource(poster), null, Modifier.matchParentSize(), contentScale = ContentScale.Crop)

        if (!reducedMotion && !UiPrefs.calm) {
            // When the scene changes, everything inside is discarded and created again, so each
            // clip gets a new MediaPlayer and the old one is released.
            key(scene) {
                val ready = remember { mutableStateOf(false) }
                val fade by animateFloatAsState(
                    if (ready.value) 1f else 0f, tween(700), label = "video",
                )
                val player = remember { MediaPlayer() }
                val lifecycle = LocalLifecycleOwner.current.lifecycle

                // Keyed on the lifecycle, so a new owner gets the observer again. Disposal also
                // releases the player.
                DisposableEffect(lifecycle) {
                    val obs = LifecycleEventObserver { _, event ->
                        runCatching {
                            when (event) {
                                Lifecycle.Event.ON_PAUSE -> if (player.isPlaying) player.pause()
                                // Starts again only after the first frame has rendered. A player
                                // that is still preparing is left for the prepared listener to
                                // start.
                                Lifecycle.Event.ON_RESUME -> if (ready.value && !player.isPlaying) player.start()
                                else -> {}
                            }
                        }
                    }
                    lifecycle.addObserver(obs)
                    onDispose {
                        lifecycle.removeObserver(obs)
                        runCatching { player.release() }
                    }
                }

                AndroidView(
                    modifier = Modifier.matchParentSize().graphicsLayer { alpha = fade },
                    factory = { ctx ->
                        TextureView(ctx).apply {
                            // Not opaque, so the poster shows through while the alpha is zero.
                            isOpaque = false
                            surfaceTextureListener = object : TextureView.SurfaceTextureListener {
                                override fun onSurfaceTextureAvailable(st: SurfaceTexture, w: Int, h: Int) {
                                    // Any failure here is swallowed, which leaves only the poster
                                    // visible.
                                    runCatching {
                                        player.setSurface(Surface(st))
                                        player.setDataSource(
                                            ctx,
                                            Uri.parse("android.resource://${ctx.packageName}/$raw"),
                                        )
                                        player.isLooping = true
                                        player.setVolume(0f, 0f)
                                        player.setOnVideoSizeChangedListener { _, vw, vh -> cover(this@apply, vw, vh) }
                                        player.setOnInfoListener { _, what, _ ->
                                            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) ready.value = true
                                            false
                                        }
                                        // Preparation runs asynchronously, and playback starts
                                        // only when it completes.
                                        player.setOnPreparedListener { it.start() }
                                        player.prepareAsync()
                                    }
                                }

                                override fun onSurfaceTextureSizeChanged(st: SurfaceTexture, w: Int, h: Int) {
                                    runCatching { cover(this@apply, player.videoWidth, player.videoHeight) }
                                }

                                // Returning true lets the TextureView release the SurfaceTexture
                                // itself.
                                override fun onSurfaceTextureDestroyed(st: SurfaceTexture): Boolean = true
                                override fun onSurfaceTextureUpdated(st: SurfaceTexture) {}
                            }
                        }
                    },
                )
            }
        }
    }
}
