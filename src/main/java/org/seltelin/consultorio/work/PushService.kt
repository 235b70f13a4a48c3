/*
 * Handles push messaging: saves new tokens for the signed-in user and shows each incoming data
 * message through Alerts.
 */
package org.seltelin.consultorio.work

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import org.seltelin.consultorio.data.Repo

/**
 * Recibe las notificaciones remotas y las muestra con Alerts.
 */
class PushService : FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        // Without a signed-in user, the token is not stored.
        Repo.auth.currentUser?.uid?.let { Push.save(it, token) }
    }

    override fun onMessageReceived(message: RemoteMessage) {
        // Missing keys become empty strings, and chat is true only when the value is exactly "1".
        val d = message.data
        Alerts.showPush(
            ctx = applicationContext,
            title = d["title"].orEmpty(),
            body = d["body"].orEmpty(),
            apptId = d["apptId"].orEmpty(),
            chat = d["chat"] == "1",
            kind = d["kind"].orEmpty(),
        )
    }
}
