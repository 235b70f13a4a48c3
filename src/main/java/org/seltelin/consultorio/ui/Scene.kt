/*
 * Names six scenes: Dawn, Day, Dusk, Night, Rain and Fog.
 */
package org.seltelin.consultorio.ui

enum class Scene { Dawn, Day, Dusk, Night, Rain, Fog }
