package org.seltelin.consultorio.ui

import androidx.compose.runtime.snapshots.SnapshotStateMap
import org.seltelin.consultorio.data.Msg
import org.seltelin.consultorio.data.Repo

// Escucha el último mensaje de una conversación y lo guarda en el mapa lastMsgs.
private class LastMessageWatcher(
    private val id: String,
    private val lastMsgs: SnapshotStateMap<String, Msg?>
) {
    /**
     * Suspends until the flow ends; each emission overwrites the entry for id, so only the newest
     * message is kept.
     */
    suspend fun watch() {
        Repo.lastMessage(id).collect { msg ->
            lastMsgs[id] = msg
        }
    }
}
