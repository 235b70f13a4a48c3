package org.seltelin.consultorio.data

import java.time.Instant

/**
 * Horario ocupado: blocks, manual (bloqueos manuales) y weekly (plantilla semanal).
 */
data class Busy(
    val blocks: List<Long> = emptyList(),
    val manual: List<ManualBlock> = emptyList(),
    val weekly: List<WeeklyBlock> = emptyList(),
    val syncedAt: Instant? = null,
)
