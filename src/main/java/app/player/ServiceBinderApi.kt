package app.player

import com.TortaRen.ChinaAlbanianNews.service.AudioService

/**
 * The binder AudioService hands to whoever binds it.
 */
interface ServiceBinderApi {
    /**
     * MediaManager casts its binder to this; other binders are ignored.
     */
    fun getService(): AudioService
}
