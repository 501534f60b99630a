package com.TortaRen.ChinaAlbanianNews

import android.content.ComponentName
import android.os.Looper
import app.db.dao.ContentItemRepository
import app.db.dao.DingRecordRepository
import app.db.dao.LikeNewsRepository
import com.TortaRen.ChinaAlbanianNews.service.AudioService
import com.bumptech.glide.Glide
import org.junit.After
import org.junit.Before
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.NewsServer
import stubs.server.Routes
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Base of the app's tests: the app runs against the stand-in server on this machine, and each
 * test starts from its seed data.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    companion object {
        /**
         * One server serves the whole run. It starts on first use and is reset after each test.
         */
        val server: NewsServer by lazy { NewsServer().start().pointAppHere() }

        @JvmStatic
        @BeforeClass
        fun startServer() {
            // Touching the lazy value starts the server before any test's app reads its address.
            server
        }
    }

    /**
     * What the app's one process would share: the audio service that MediaManager binds (which
     * Robolectric doesn't start by itself) and the repositories' DAOs of this test's database.
     * The binding is set before the service's creation runs the main looper, where a reply left
     * from an earlier test can already ask this test's Koin for the MediaManager and bind it.
     */
    @Before
    fun bindApp() {
        val app = RuntimeEnvironment.getApplication()
        val service = Robolectric.buildService(AudioService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, AudioService::class.java), service.get().onBind(null))
        service.create()
        ContentItemRepository()
        LikeNewsRepository()
        DingRecordRepository()
    }

    @After
    fun stopApp() {
        // Koin, Glide and the server's state would otherwise carry into the next test.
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
            // Runs the main looper before each check so that replies posted to it are handled
            // first.
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            // Throws AssertionError so that a timeout fails the test instead of hanging it.
            if (System.currentTimeMillis() > end) throw AssertionError("condition not met in $timeoutMillis ms")
            Thread.sleep(10)
        }
    }

    /**
     * Runs the steps while the server holds back the replies of the path, then lets them fail
     * ("unavailable") and come in, with the routes put back.
     */
    fun failingLate(path: String, routes: Routes, steps: () -> Unit) {
        val held = CountDownLatch(1)
        // The reply blocks for up to 5 seconds or until released, then answers "unavailable".
        server.on(path) { held.await(5, TimeUnit.SECONDS); "unavailable" }
        try {
            steps()
        } finally {
            // Released in finally, so a failing step never leaves the server thread blocked until
            // the timeout.
            held.countDown()
            routes.register(server)
        }
        // About 2 s of looper time and 0.5 s of wall time for the held replies to reach screens
        // that may already be gone.
        repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(25) }
    }
}
