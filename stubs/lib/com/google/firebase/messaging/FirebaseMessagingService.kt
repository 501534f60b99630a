// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (not served by any registry):
// no push service delivers messages here, so whoever plays that part hands a RemoteMessage to
// onMessageReceived of the running service.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

abstract class FirebaseMessagingService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    /** Called when the push service issues a new registration token. */
    open fun onNewToken(token: String) {}

    /** Called for each message the push service delivers. */
    open fun onMessageReceived(message: RemoteMessage) {}
}
