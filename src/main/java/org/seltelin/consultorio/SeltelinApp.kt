/*
 * On process start, initializes Firebase with explicit options unless an app already exists, then
 * creates the notification channels and schedules the background check.
 */
package org.seltelin.consultorio

import android.app.Application
import android.content.Context
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import org.seltelin.consultorio.work.Alerts
import org.seltelin.consultorio.work.CheckWorker

class SeltelinApp : Application() {
    override fun onCreate() {
        super.onCreate()
        // The guard keeps the default Firebase app from being initialized twice, which Firebase
        // rejects.
        if (FirebaseApp.getApps(this).isEmpty()) {
            FirebaseApp.initializeApp(
                this,
                FirebaseOptions.Builder()
                    .setApiKey("YOUR_API_KEY")
                    .setApplicationId("YOUR_APPLICATION_ID")
                    .setProjectId("YOUR_PROJECT_ID")
                    .setGcmSenderId("YOUR_SENDER_ID")
                    .setStorageBucket("YOUR_STORAGE_BUCKET")
                    .build(),
            )
        }
        Alerts.createChannels(this)
        // Runs on every process start, so scheduling is requested again on each launch.
        CheckWorker.schedule(this)
    }
}
