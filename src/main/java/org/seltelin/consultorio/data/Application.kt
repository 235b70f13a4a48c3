/*
 * Immutable data holder with three plain strings: status, review notes and public name.
 */
package org.seltelin.consultorio.data

data class Application(
    val status: String,
    val reviewNotes: String,
    val publicName: String,
)
