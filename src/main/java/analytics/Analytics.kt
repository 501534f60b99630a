package analytics

import android.os.Bundle
import com.TortaRen.ChinaAlbanianNews.AppController
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * The app's event log for account events (such as "signOut"): each event goes to Firebase
 * Analytics under its name, with no parameters.
 */
class Analytics private constructor() {

    fun logEvent(event: String) {
        FirebaseAnalytics.getInstance(AppController.instance).logEvent(event, Bundle())
    }

    companion object {
        private val instance = Analytics()

        @JvmStatic
        fun getInstance(): Analytics = instance
    }
}
