package app.ui

import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * Nothing the screens inject lives here yet.
 */
object UiModule {
    /**
     * Builds a fresh, empty Module on every call.
     */
    fun getModule(): Module = module {
    }
}
