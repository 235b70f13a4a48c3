/*
 * Runs onMood(v) and stores in saved whether it completed without throwing.
 */
package org.seltelin.consultorio.ui

import androidx.compose.runtime.MutableState

private suspend fun sendMood(onMood: suspend (Int) -> Unit, v: Int, saved: MutableState<Boolean>) {
    saved.value = runCatching { onMood(v) }.isSuccess
}
