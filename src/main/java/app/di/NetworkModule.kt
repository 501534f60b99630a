package app.di

import app.api.ApiClient
import org.koin.core.module.Module
import org.koin.dsl.module

object NetworkModule {
    /**
     * One ApiClient for the whole app: AppController links the settings into it once.
     */
    fun getModule(): Module = module {
        // Built on first injection, since Koin singles are not created at start by default.
        single { ApiClient() }
    }
}
