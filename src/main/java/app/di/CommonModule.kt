/*
 * Registers one UserModule for the whole app, built with the Android context Koin was started
 * with.
 */
package app.di

import app.user.UserModule
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.dsl.module

object CommonModule {
    fun getModule(): Module = module {
        single { UserModule(androidContext()) }
    }
}
