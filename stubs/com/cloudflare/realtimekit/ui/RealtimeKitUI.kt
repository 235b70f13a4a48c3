// Stand-in for the RealtimeKit UI kit's entry points (com.cloudflare.realtimekit.ui), beside the meeting client
// stand-in: builds the meeting from the token the backend stand-in handed out and starts it; no screens, no media.
package com.cloudflare.realtimekit.ui

import android.app.Activity
import com.cloudflare.realtimekit.RealtimeKitClient
import com.cloudflare.realtimekit.models.RtkMeetingInfo
import com.cloudflare.realtimekit.ui.token.RtkDesignTokens
import standin.Backend

class RealtimeKitUIInfo(val activity: Activity, val rtkMeetingInfo: RtkMeetingInfo, val designTokens: RtkDesignTokens)

object RealtimeKitUIBuilder {
    /** Throws for a token the backend never handed out, as the SDK fails on an invalid one. */
    fun build(info: RealtimeKitUIInfo): RealtimeKitUI =
        RealtimeKitUI(RealtimeKitClient(Backend.seat(info.rtkMeetingInfo.authToken)
            ?: throw IllegalArgumentException("Token de reunión no válido.")))
}

class RealtimeKitUI internal constructor(val meeting: RealtimeKitClient) {
    /** Joins the meeting; the listeners hear onMeetingRoomJoinCompleted. */
    fun startMeeting() = meeting.join()
}
