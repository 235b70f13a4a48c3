package org.seltelin.consultorio.ui

// Iconos del estado del cielo.
enum class Glyph { Sun, PartSun, Clouds, Rain, Storm, Fog, Moon, PartMoon, Rise }
