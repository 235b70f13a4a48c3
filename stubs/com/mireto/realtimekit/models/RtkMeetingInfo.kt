// Stand-in for the RealtimeKit video SDK's meeting settings (com.mireto.realtimekit.models, not served here).
package com.mireto.realtimekit.models

class RtkMeetingInfo(val authToken: String, val enableAudio: Boolean, val enableVideo: Boolean)
