/*
 * Boots the application: onCreate publishes the object as a process-wide instance, starts Koin
 * with six modules, then takes the settings and API client from the container and links them. The
 * screen size goes into the settings before the analytics SDK is pre-initialised.
 */
package com.TortaRen.ChinaAlbanianNews

import android.app.Application
import android.content.Context
import android.view.WindowManager
import app.api.ApiClient
import app.di.CommonModule
import app.di.DataModule
import app.di.MainModule
import app.di.NetworkModule
import app.news.UserSettings
import app.player.MediaModule
import app.ui.UiModule
import com.umeng.commonsdk.UMConfigure
import kotlin.properties.Delegates
import kotlin.properties.ReadWriteProperty
import org.koin.android.ext.android.get
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

class AppController : Application() {

    companion object {

        /**
         * Delegates.notNull makes any read of instance before onCreate assigns it throw
         * IllegalStateException instead of returning null.
         */
        private val instanceDelegate: ReadWriteProperty<Any, AppController> = Delegates.notNull()

        var instance: AppController by instanceDelegate
    }

    lateinit var tempManager: UserSettings
    lateinit var networkManager: ApiClient

    override fun onCreate() {
        super.onCreate()
        instance = this

        val modules = listOf(
                MainModule.getModule(),
                UiModule.getModule(), DataModule.getModule(), MediaModule.getModule(), CommonModule.getModule(), NetworkModule.getModule())

        startKoin {
            androidContext(this@AppController)
            modules(modules)
        }

        // get() only works after startKoin has run, so these lookups must follow it.
        tempManager = get()

        networkManager = get()

        // The client keeps a reference to the same settings object fetched above.
        networkManager.tempManager = tempManager

        val wm = this@AppController
                .getSystemService(Context.WINDOW_SERVICE) as WindowManager
        tempManager.screenWidth = wm.getDefaultDisplay().getWidth()

        tempManager.screenHeight = wm.getDefaultDisplay().getHeight()

        UMConfigure.preInit(
                this, "YOUR_UMENG_APP_KEY", "GooglePlay"
        )


    }

}
