/*
 * Keeps the chats list's empty-state art in an object, built once with a LazyItemScope receiver so
 * it can serve directly as a list item.
 */
package org.seltelin.consultorio.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import org.seltelin.consultorio.R

object ChatsScreenSingletons {
    val emptyArt: @Composable LazyItemScope.() -> Unit = {
        EmptyArt(
            R.drawable.art_comunidad,
            "Cuando aceptes una cita, podrás chatear aquí con tu paciente.",
        )
    }
}
