/*
 * Holds one chat message: sender uid, role, text, optional time.
 */
package org.seltelin.consultorio.data

import java.time.Instant

data class Msg(
    val id: String,
    val senderUid: String,
    val role: String,
    val text: String,
    val at: Instant?
)
