package org.seltelin.consultorio.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import org.seltelin.consultorio.data.AppUpdate
import org.seltelin.consultorio.data.Repo
import org.seltelin.consultorio.data.latestApp

// Aviso de versión nueva.
object Updates {
    /**
     * Keep this equal to the build's versionCode. A lower value would announce releases that are
     * already installed.
     */
    private const val CURRENT = 85 // versionCode actual

    var available: AppUpdate? by mutableStateOf(null)

    suspend fun check(): AppUpdate? {
        val a = Repo.latestApp()
        // A failed lookup, or a version that is equal or older, clears any earlier notice.
        available = if (a != null && a.versionCode > CURRENT) a else null
        return available
    }
}
