package app.di

import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * Nothing the screens inject lives here yet.
 */
object MainModule {
    /**
     * Loading this empty module registers no definitions.
     */
    fun getModule(): Module = module {
    }
}
