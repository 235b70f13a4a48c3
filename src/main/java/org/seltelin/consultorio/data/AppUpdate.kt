/*
 * Immutable data holder for an app version's code, name, URL, title, notes list and size.
 */
package org.seltelin.consultorio.data

data class AppUpdate(
    val versionCode: Int, val versionName: String, val url: String,
    val title: String, val notes: List<String>, val sizeMb: Double,
)
