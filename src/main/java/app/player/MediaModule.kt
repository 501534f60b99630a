/*
 * Registers one shared MediaManager with Koin so every consumer resolves the same instance.
 */
package app.player

import com.TortaRen.ChinaAlbanianNews.media.MediaManager
import org.koin.core.module.Module
import org.koin.dsl.module

object MediaModule {
    fun getModule(): Module = module {
        single { MediaManager() }
    }
}
