package app.di

import org.koin.core.module.Module
import org.koin.dsl.module

object CommonModule {
    fun getModule(): Module = module {
    }
}
