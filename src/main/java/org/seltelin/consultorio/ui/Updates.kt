package org.seltelin.consultorio.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import org.seltelin.consultorio.BuildConfig
import org.seltelin.consultorio.data.AppUpdate
import org.seltelin.consultorio.data.Repo
import org.seltelin.consultorio.data.latestApp

// Aviso de versión nueva.
object Updates {
    /**
     * The installed versionCode: releases up to it are already installed and are not announced.
     */
    private const val CURRENT = BuildConfig.VERSION_CODE

    var available: AppUpdate? by mutableStateOf(null)

    suspend fun check(): AppUpdate? {
        val a = Repo.latestApp()
        // A failed lookup, or a version that is equal or older, clears any earlier notice.
        available = if (a != null && a.versionCode > CURRENT) a else null
        return available
    }
}
