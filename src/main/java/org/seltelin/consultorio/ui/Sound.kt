package org.seltelin.consultorio.ui

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import kotlin.math.PI
import kotlin.math.sin

/**
 * Sonidos sintetizados: cada sonido se genera entero en un único buffer
 * y se reproduce sin bloquear (Thread).
 */
object Sound {
    private const val RATE = 44100

    /** Solo suena con el timbre en modo normal. */
    private fun canPlay(ctx: Context): Boolean =
        (ctx.getSystemService(Context.AUDIO_SERVICE) as AudioManager).ringerMode ==
            AudioManager.RINGER_MODE_NORMAL

    /**
     * Tono con armónicos: fundamental + octava + un parcial cercano a la
     * tercera armónica. Ataque rápido y decaimiento configurable.
     */
    private fun tone(out: FloatArray, start: Double, f: Double, amp: Double, decaySec: Double) {
        // Samples are added into out, so overlapping tones mix; a start beyond the buffer end
        // writes nothing.
        val s0 = (start * RATE).toInt()
        for (i in s0 until out.size) {
            val t = (i - s0) / RATE.toDouble()
            val attack = if (t < 0.012) t / 0.012 else 1.0
            val decay = Math.exp(-t / decaySec)
            val env = attack * decay
            // The t > 0.05 guard matters because env is 0 at t = 0 during the attack ramp; without
            // it the loop would stop at once.
            if (env < 0.0005 && t > 0.05) break
            val w = 2 * PI * f
            val h2 = sin(2 * w * t) * 0.28  // octava, apenas notable
            val h3 = sin(w * 3.01 * t) * 0.10 // brillo inarmónico fino
            val s = sin(w * t) + h2 + h3
            out[i] += (s * env * amp).toFloat()
        }
    }

    private fun play(samples: FloatArray, volume: Float = 1f) {
        Thread {
            runCatching {
                // Clamped to [-1, 1] because summed tones can exceed 1 and would wrap when
                // converted to Short.
                val pcm = ShortArray(samples.size) { i ->
                    (samples[i].coerceIn(-1f, 1f) * Short.MAX_VALUE * volume).toInt().toShort()
                }
                // Static mode plays one whole clip; the buffer is 2 bytes per 16-bit mono sample.
                val track = AudioTrack.Builder()
                    .setAudioAttributes(
                        AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .build()
                    )
                    .setAudioFormat(
                        AudioFormat.Builder()
                            .setSampleRate(RATE)
                            .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                            .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                            .build()
                    )
                    .setBufferSizeInBytes(pcm.size * 2)
                    .setTransferMode(AudioTrack.MODE_STATIC)
                    .build()
                track.write(pcm, 0, pcm.size)
                track.play()
                // Keeps the track alive for the clip plus 200 ms, e.g. 57330 samples → 1300 ms +
                // 200.
                Thread.sleep(pcm.size * 1000L / RATE + 200)
                track.release()
            }
        }.start()
    }

    /** Notificación: arpeggio corto ascendente. */
    fun chime(ctx: Context) {
        if (!UiPrefs.openSound || !canPlay(ctx)) return
        // 1.3 s leaves room for the last note at 0.24 s; anything longer is cut at the buffer end.
        val buf = FloatArray((RATE * 1.3).toInt())
        tone(buf, 0.00, 880.0, 0.18, 0.32)
        tone(buf, 0.12, 1318.5, 0.16, 0.38)
        tone(buf, 0.24, 1760.0, 0.08, 0.5)
        play(buf, volume = 0.9f)
    }

    /** Campana: fundamental 432 Hz + dos parciales más agudos que se apagan antes. */
    fun bell(ctx: Context, force: Boolean = false) {
        if (!force && !canPlay(ctx)) return // en silencio no suena salvo que se fuerce
        val buf = FloatArray((RATE * 5.0).toInt())
        tone(buf, 0.0, 432.0, 0.22, decaySec = 1.8) // fundamental, la más larga
        tone(buf, 0.0, 648.5, 0.09, decaySec = 1.4) // parcial ×1.5, acompaña
        tone(buf, 0.0, 1088.0, 0.05, decaySec = 0.9) // brillo que se va antes
        play(buf)
    }
}
