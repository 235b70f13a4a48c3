/*
 * Describes a timed session whose end is computed from its start and length, not stored.
 */
package org.seltelin.consultorio.data

data class ExternalSession(
    val id: String,
    val start: Long,
    val minutes: Int,
    val name: String,
    val note: String,
    val done: Boolean,
    val blocks: Boolean
) {
    /**
     * Minutes are converted to milliseconds as Long, e.g. start 0 with 45 minutes gives end
     * 2,700,000.
     */
    val end: Long get() = start + minutes * 60_000L
}
