/*
 * Four stage values, whose ordinals follow declaration order starting at Idle.
 */
package org.seltelin.consultorio.ui

enum class Stage { Idle, Waiting, Ready, Joining }
