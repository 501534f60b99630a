/*
 * Registers a single UserSettings that every injection point shares.
 */
package app.di

import app.news.UserSettings
import org.koin.core.module.Module
import org.koin.dsl.module

object DataModule {
    fun getModule(): Module = module {
        single { UserSettings() }
    }
}
