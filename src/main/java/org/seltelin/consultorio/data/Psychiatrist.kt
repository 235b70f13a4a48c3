/*
 * Holds four required strings for a psychiatrist, with no defaults and only data-class equality.
 */
package org.seltelin.consultorio.data

data class Psychiatrist(
    val id: String,
    val name: String,
    val specialty: String,
    val area: String
)
