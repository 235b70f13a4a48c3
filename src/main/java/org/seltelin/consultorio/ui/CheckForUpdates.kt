/*
 * Runs the update check, then either opens the update prompt or tells the user by toast that the
 * app is current.
 */
package org.seltelin.consultorio.ui

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState

internal suspend fun checkForUpdates(ctx: Context, checking: MutableState<Boolean>, showUpd: MutableState<Boolean>) {
    val found = Updates.check()
    // The checking flag is cleared before branching, so it ends in both outcomes.
    checking.value = false
    if (found != null) showUpd.value = true
    else Toast.makeText(ctx, "Ya tienes la versión más reciente.", Toast.LENGTH_SHORT).show()
}
