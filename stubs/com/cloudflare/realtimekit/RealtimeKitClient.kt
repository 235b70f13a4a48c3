// Stand-in for the RealtimeKit video SDK's meeting client (com.cloudflare.realtimekit; the SDK's meetings run on
// Cloudflare's servers, which can't be reached here): joins and leaves the appointment's meeting kept by the backend
// stand-in (standin.Backend); no media. Listeners are told on the main looper, as the SDK does.
package com.cloudflare.realtimekit

import android.os.Handler
import android.os.Looper
import java.util.concurrent.CopyOnWriteArrayList
import standin.Backend

class RealtimeKitClient internal constructor(private val seat: Backend.Seat) {
    private val listeners = CopyOnWriteArrayList<RtkMeetingRoomEventListener>()

    /** The others in the meeting (their uids); the local user is not among them. */
    val participants = Participants()

    inner class Participants {
        val joined: List<String> get() = Backend.inCall(seat.apptId).filter { it != seat.uid }
    }

    fun addMeetingRoomEventListener(listener: RtkMeetingRoomEventListener) {
        listeners += listener
    }

    internal fun join() {
        Backend.inCall(seat.apptId) += seat.uid
        live += this
        main { listeners.forEach { it.onMeetingRoomJoinCompleted(this) } }
    }

    fun leaveRoom(onSuccess: () -> Unit, onFailure: (Exception) -> Unit) {
        if (!live.remove(this)) return onFailure(IllegalStateException("No estás en la reunión."))
        Backend.inCall(seat.apptId) -= seat.uid
        onSuccess()
        main { listeners.forEach { it.onMeetingRoomLeaveCompleted() } }
    }

    internal companion object {
        private val live = CopyOnWriteArrayList<RealtimeKitClient>()

        private fun main(block: () -> Unit) {
            Handler(Looper.getMainLooper()).post(block)
        }

        /** The meeting of [apptId] was ended for everyone: each client in it is told. */
        fun ended(apptId: String) = live.filter { it.seat.apptId == apptId }.forEach { c ->
            live -= c
            main { c.listeners.forEach { it.onMeetingEnded() } }
        }
    }
}

/** Meeting events; every member has a default body, so a listener overrides only what it needs. */
interface RtkMeetingRoomEventListener {
    fun onMeetingRoomJoinCompleted(meeting: RealtimeKitClient) {}
    fun onMeetingRoomLeaveCompleted() {}
    fun onMeetingEnded() {}
}
