// Stand-in for Firebase Cloud Messaging's RemoteMessage (not served by any registry): a pushed
// message's data payload and its optional notification block, as the push service hands them over.
package com.google.firebase.messaging

import android.net.Uri

class RemoteMessage(
    val data: Map<String, String> = emptyMap(),
    val notification: Notification? = null
) {
    class Notification(
        val title: String? = null,
        val body: String? = null,
        val imageUrl: Uri? = null
    )
}
