package org.seltelin.consultorio.ui

private enum class Stage { Idle, Waiting, Ready, Joining }
