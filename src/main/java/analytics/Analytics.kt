package analytics

import android.os.Bundle
import com.TortaRen.ChinaAlbanianNews.AppController
import com.google.firebase.analytics.FirebaseAnalytics
import org.greenrobot.eventbus.EventBus

/**
 * The app's log of account events (such as "signOut"): each event goes to Firebase Analytics
 * under its name, and to the screens that follow it on the EventBus (MeFragment redraws its
 * header on "signOut").
 */
class Analytics private constructor() {

    /**
     * Firebase gets the event with an empty Bundle, so no parameters are logged; the same String
     * is then posted to EventBus subscribers.
     */
    fun logEvent(event: String) {
        FirebaseAnalytics.getInstance(AppController.instance).logEvent(event, Bundle())
        EventBus.getDefault().post(event)
    }

    companion object {
        private val instance = Analytics()

        @JvmStatic
        fun getInstance(): Analytics = instance
    }
}
