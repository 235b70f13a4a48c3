package org.seltelin.consultorio.ui

import androidx.compose.ui.graphics.Color

/** Paleta de cielo. */
class SlotPal(
    val top: Color,
    val bottom: Color,
    val sun: Color,
    val text: Color,
    val cloud: Color,
    val edge: Color,
)
