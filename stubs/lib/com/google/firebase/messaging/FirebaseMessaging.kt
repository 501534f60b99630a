// Stand-in for Firebase Cloud Messaging's FirebaseMessaging (not served by any registry): no push
// service is reached; it keeps the topics the app subscribes to, so a run can show them.
package com.google.firebase.messaging

class FirebaseMessaging private constructor() {

    /** The topics currently subscribed to, in subscription order. */
    val topics = LinkedHashSet<String>()

    /**
     * Firebase returns a Task; here nothing.
     */
    fun subscribeToTopic(topic: String) {
        topics.add(topic)
    }

    fun unsubscribeFromTopic(topic: String) {
        topics.remove(topic)
    }

    companion object {
        private val instance = FirebaseMessaging()

        @JvmStatic
        fun getInstance(): FirebaseMessaging = instance
    }
}
