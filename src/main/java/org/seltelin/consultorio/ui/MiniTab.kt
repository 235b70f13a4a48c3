package org.seltelin.consultorio.ui

import androidx.compose.ui.graphics.vector.ImageVector

/** Pestaña Mini: clave, icono, etiqueta y contador (badge, 0 por defecto). */
data class MiniTab(val key: Any, val icon: ImageVector, val label: String, val badge: Int = 0)
