// Stand-in for Firebase Analytics (not served by any registry): nothing is sent anywhere; it keeps
// the events the app logs, with their parameters, so a run can show them.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle

class FirebaseAnalytics private constructor() {

    /** The logged events in order: name and parameters. */
    val events = ArrayList<Pair<String, Bundle?>>()

    fun logEvent(name: String, params: Bundle?) {
        events.add(name to params)
    }

    companion object {
        private val instance = FirebaseAnalytics()

        @JvmStatic
        fun getInstance(context: Context): FirebaseAnalytics = instance
    }
}
