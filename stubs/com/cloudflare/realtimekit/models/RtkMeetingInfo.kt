// Stand-in for the RealtimeKit video SDK's meeting settings (com.cloudflare.realtimekit.models), beside the
// meeting client stand-in.
package com.cloudflare.realtimekit.models

class RtkMeetingInfo(val authToken: String, val enableAudio: Boolean, val enableVideo: Boolean)
