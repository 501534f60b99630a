package com.TortaRen.ChinaAlbanianNews

import android.os.Looper
import com.bumptech.glide.Glide
import org.junit.After
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.NewsServer

/**
 * Base of the app's tests: the app runs against the stand-in server on this machine, and each
 * test starts from its seed data.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    companion object {
        val server: NewsServer by lazy { NewsServer().start().pointAppHere() }

        @JvmStatic
        @BeforeClass
        fun startServer() {
            server
        }
    }

    @After
    fun stopApp() {
        stopKoin()
        Glide.tearDown()
        server.reset()
    }

    /**
     * Runs the main looper until the condition holds; server replies come in on other threads.
     */
    fun waitUntil(timeoutMillis: Long = 5000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            if (System.currentTimeMillis() > end) throw AssertionError("condition not met in $timeoutMillis ms")
            Thread.sleep(10)
        }
    }
}
