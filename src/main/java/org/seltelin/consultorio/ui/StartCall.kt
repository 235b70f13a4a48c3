/*
 * Passes apptId, context and the stage, mic and cam states straight to enter, adding nothing else.
 */
package org.seltelin.consultorio.ui

import android.content.Context
import androidx.compose.runtime.MutableState

private suspend fun startCall(
    apptId: String,
    context: Context,
    stage: MutableState<Stage>,
    mic: MutableState<Boolean>,
    cam: MutableState<Boolean>
) {
    enter(apptId, context, stage, mic, cam)
}
