// Stand-in for Umeng's analytics SDK (not served by any registry): nothing is sent anywhere; it
// keeps the events the app hands it, with their attributes, so a run can show them.
package com.umeng.analytics

import android.content.Context

object MobclickAgent {
    /** The events in order: event id and attributes. */
    val events = ArrayList<Pair<String, Map<String, Any>>>()

    @JvmStatic
    fun onEventObject(context: Context, eventId: String, attributes: Map<String, Any>) {
        events.add(eventId to attributes)
    }
}
