package org.seltelin.consultorio.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.cloudflare.realtimekit.RealtimeKitClient
import com.cloudflare.realtimekit.RtkMeetingRoomEventListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.seltelin.consultorio.work.Push

/**
 * Not composable; watches the call on its own, independent of the consult screen.
 * Once the room is joined it polls every 10 s: every third tick it calls Push.callReady
 * again, and if the joined participant list stays empty for more than 3 minutes it
 * leaves the room. When the room is left or the meeting ends it publishes [ended].
 */
object CallWatch {
    /**
     * SupervisorJob keeps the scope usable after one poll loop fails; Main runs the loop,
     * including leaveRoom, on the UI thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private var job: Job? = null

    fun start(meeting: RealtimeKitClient, apptId: String) {
        job?.cancel()
        var alone = false
        meeting.addMeetingRoomEventListener(object : RtkMeetingRoomEventListener {
            override fun onMeetingRoomJoinCompleted(meeting: RealtimeKitClient) {
                // A rejoin replaces any earlier loop, so only one poll runs and the tick count and
                // empty timer start fresh.
                job?.cancel()
                job = scope.launch {
                    var emptySince = 0L
                    var tick = 0
                    while (isActive) {
                        delay(10_000)
                        if (++tick % 3 == 0) runCatching { Push.callReady(apptId) } // re-notify every third tick
                        // If reading participants throws, the default 1 counts as not empty, which
                        // resets the timer and never triggers leaving.
                        val n = runCatching { meeting.participants.joined.size }.getOrDefault(1)
                        if (n > 0) { emptySince = 0L; continue }
                        // Zero means the room is not currently empty. Leaving happens on the first
                        // empty check more than 180 s after the first, so about 190 s with 10 s
                        // ticks.
                        if (emptySince == 0L) emptySince = System.currentTimeMillis()
                        if (System.currentTimeMillis() - emptySince > 180_000) { // nobody joined for >3 min
                            // This is set before leaving so the leave callback reports that this
                            // watcher left the room.
                            alone = true
                            runCatching { meeting.leaveRoom({}, { _ -> }) }
                            break
                        }
                    }
                }
            }
            override fun onMeetingRoomLeaveCompleted() {
                job?.cancel()
                // Both end paths publish the same value. alone is true only when the poll loop
                // left the room.
                CallWatch.ended = CallEnded(apptId, alone)
            }
            override fun onMeetingEnded() {
                job?.cancel()
                CallWatch.ended = CallEnded(apptId, alone)
            }
        })
    }

    /** Set when the watched call is left or ends. */
    var ended by mutableStateOf<CallEnded?>(null)
}
