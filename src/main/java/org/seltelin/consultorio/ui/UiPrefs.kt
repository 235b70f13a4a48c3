/*
 * Keeps the UI preferences as Compose state, so reading them in a composable recomposes it when
 * they change, and mirrors each one in the SharedPreferences file "ui" under the property's own
 * name. Until load runs, the properties hold their built-in defaults. After that, each setter
 * changes the in-memory value and then persists it.
 */
package org.seltelin.consultorio.ui

import android.content.Context
import android.os.Build
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

// Preferencias de interfaz, guardadas en las SharedPreferences "ui".
object UiPrefs {
    /**
     * Evaluated once when the object is first used: true on API level 31 and above.
     */
    val supportsDynamic = Build.VERSION.SDK_INT >= 31
    var dynamic by mutableStateOf(true); private set
    // AMOLED. Default ON.
    var amoled by mutableStateOf(true); private set
    // Sonido al abrir. Default ON.
    var openSound by mutableStateOf(true); private set

    // Modo de tema; "system" es el default.
    var themeMode by mutableStateOf("system"); private set

    // Color de acento. Default Verde.
    var accent by mutableStateOf(Accent.Verde); private set

    // Escala de texto global. Default 1.
    var textScale by mutableStateOf(1f); private set

    // Alto contraste.
    var highContrast by mutableStateOf(false); private set

    // Esquinas redondeadas. Default true.
    var roundCorners by mutableStateOf(true); private set

    // Modo calma.
    var calm by mutableStateOf(false); private set

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private fun sp(ctx: Context) = ctx.getSharedPreferences("ui", 0)

    fun load(ctx: Context) {
        val p = sp(ctx)
        dynamic = p.getBoolean("dynamic", true)
        amoled = p.getBoolean("amoled", true)
        openSound = p.getBoolean("openSound", true)
        // The stored string may come back null, so the elvis falls back to "system".
        themeMode = p.getString("themeMode", "system") ?: "system"
        // A stored name that matches no Accent constant makes valueOf throw, and runCatching turns
        // that into Verde.
        accent = runCatching { Accent.valueOf(p.getString("accent", "Verde") ?: "Verde") }
            .getOrDefault(Accent.Verde)
        // Whatever float was stored is used as is, with no range check.
        textScale = p.getFloat("textScale", 1f)
        highContrast = p.getBoolean("highContrast", false)
        roundCorners = p.getBoolean("roundCorners", true)
        calm = p.getBoolean("calm", false)
    }
    /**
     * State changes before the write, so the UI updates at once while apply() saves in the
     * background.
     */
    fun setAmoled(ctx: Context, on: Boolean) { amoled = on; sp(ctx).edit().putBoolean("amoled", on).apply() }
    fun setOpenSound(ctx: Context, on: Boolean) { openSound = on; sp(ctx).edit().putBoolean("openSound", on).apply() }
    fun setDynamic(ctx: Context, on: Boolean) { dynamic = on; sp(ctx).edit().putBoolean("dynamic", on).apply() }
    fun setThemeMode(ctx: Context, m: String) { themeMode = m; sp(ctx).edit().putString("themeMode", m).apply() }
    fun setAccent(ctx: Context, a: Accent) { accent = a; sp(ctx).edit().putString("accent", a.name).apply() }
    fun setTextScale(ctx: Context, s: Float) { textScale = s; sp(ctx).edit().putFloat("textScale", s).apply() }
    fun setHighContrast(ctx: Context, on: Boolean) { highContrast = on; sp(ctx).edit().putBoolean("highContrast", on).apply() }
    fun setRoundCorners(ctx: Context, on: Boolean) { roundCorners = on; sp(ctx).edit().putBoolean("roundCorners", on).apply() }
    fun setCalm(ctx: Context, on: Boolean) { calm = on; sp(ctx).edit().putBoolean("calm", on).apply() }
}
