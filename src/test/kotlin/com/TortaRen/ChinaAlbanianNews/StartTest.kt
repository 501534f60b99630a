/*
 * Drives WelcomeActivity through the privacy-policy dialog, the splash request to app/start and
 * the cached launch ad with its countdown, and checks when MainActivity is started. Consent, the
 * ad picture URL and the ad's length are kept through SharedPrefsHelper under agreePolicy,
 * launchPic and launchDuration, and tests set them before building the activity. Delays are
 * checked by advancing the main looper with idleFor. The splash reply is awaited with waitUntil
 * and a real sleep. A test that makes that route fail registers StartRoutes again in finally.
 */
package com.TortaRen.ChinaAlbanianNews

import android.content.DialogInterface
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import app.news.UserSettings
import cn.KoinAndroidLogger
import com.TortaRen.ChinaAlbanianNews.ui.activity.WebActivity
import com.TortaRen.ChinaAlbanianNews.ui.activity.WelcomeActivity
import com.TortaRen.ChinaAlbanianNews.util.SharedPrefsHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.KoinContextHandler
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowDisplay
import stubs.server.StartRoutes
import java.time.Duration

class StartTest : AppTest() {

    /**
     * Null when no dialog has been shown or the latest one is not an AlertDialog.
     */
    private fun policyDialog(): AlertDialog? = ShadowDialog.getLatestDialog() as? AlertDialog

    /** A five-second ad cached by the last start. */
    private fun cachedAd(agreed: Boolean) {
        val context = RuntimeEnvironment.getApplication()
        SharedPrefsHelper.putBoolean(context, "agreePolicy", agreed)
        SharedPrefsHelper.putString(context, "launchPic", "${server.baseUrl}/pic/ad.png")
        // Read as seconds by the ad tests: nothing has opened at 4 seconds, and the main screen
        // has opened by 6.
        SharedPrefsHelper.putInt(context, "launchDuration", 5)
    }

    /** Lets the splash request's reply come in; a second is ample here. */
    private fun letTheSplashReplyIn() {
        // A recorded request does not mean its reply was handled. The sleep gives the reply time,
        // and the idle runs what it posted to the main thread.
        waitUntil { server.requests.any { it.path == "app/start" } }
        Thread.sleep(1000)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun acceptingThePolicyOpensTheMainScreen() {
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        waitUntil { policyDialog()?.isShowing == true }
        policyDialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Advances the looper 200 ms so a delayed start of the main screen has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertEquals(MainActivity::class.java.name, shadowOf(welcome).nextStartedActivity.component!!.className)
        assertTrue(SharedPrefsHelper.getBoolean(welcome, "agreePolicy", false))
    }

    @Test
    fun withoutConsentTheMainScreenNeverOpens() {
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        // Waits until the splash request is sent and the dialog is up. Ten seconds of looper time
        // then pass with no consent given.
        waitUntil { server.requests.any { it.path == "app/start" } && policyDialog()?.isShowing == true }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        assertNull(shadowOf(welcome).nextStartedActivity)
    }

    @Test
    fun aCachedAdShowsAndAnEmptyAnswerClearsIt() {
        val context = RuntimeEnvironment.getApplication()
        // The same values that cachedAd(true) writes.
        SharedPrefsHelper.putBoolean(context, "agreePolicy", true)
        SharedPrefsHelper.putString(context, "launchPic", "${server.baseUrl}/pic/ad.png")
        SharedPrefsHelper.putInt(context, "launchDuration", 5)
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        // The ad shows straight after setup, before any reply comes in.
        assertEquals(View.VISIBLE, welcome.findViewById<ImageView>(R.id.imageAd).visibility)
        // The seeded answer has no picture, so the cache is cleared for the next start.
        waitUntil { SharedPrefsHelper.getString(context, "launchPic") == "" }
        // The ad stays for its five seconds before the main screen opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        // At 4 seconds nothing has opened. Two more seconds, 6 in all, passes the 5-second ad.
        assertNull(shadowOf(welcome).nextStartedActivity)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(MainActivity::class.java.name, shadowOf(welcome).nextStartedActivity.component!!.className)
    }

    @Test
    fun skippingTheAdOpensTheMainScreenOnce() {
        cachedAd(agreed = true)
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        // Clicking the countdown view skips the ad. Six more seconds also let the countdown end,
        // yet only one start may be recorded, so the next lookup is null.
        welcome.findViewById<View>(R.id.countdownProgressView).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        assertEquals(MainActivity::class.java.name, shadowOf(welcome).nextStartedActivity.component!!.className)
        assertNull(shadowOf(welcome).nextStartedActivity)
    }

    @Test
    fun aFailedSplashRequestKeepsTheAdForItsLengthAndOpensNoSecondDialog() {
        // The splash route fails for the whole test and is restored in finally.
        server.on("app/start") { "unavailable" }
        try {
            cachedAd(agreed = true)
            val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
            letTheSplashReplyIn()
            // The failed reply does not cut the ad short: still nothing at 4 seconds, then the
            // main screen at 6.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
            assertNull(shadowOf(welcome).nextStartedActivity)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            assertEquals(MainActivity::class.java.name, shadowOf(welcome).nextStartedActivity.component!!.className)

            // Second start, with the request log cleared and consent removed, so the policy dialog
            // shows. The failed reply must not add another dialog, which leaves one shown.
            server.requests.clear()
            cachedAd(agreed = false)
            Robolectric.buildActivity(WelcomeActivity::class.java).setup()
            letTheSplashReplyIn()
            assertEquals(1, ShadowDialog.getShownDialogs().size)
        } finally {
            StartRoutes.register(server)
        }
    }

    @Test
    fun aDisplayWithoutASizeShowsOnePolicyDialog() {
        // A display of zero width must still lead to exactly one policy dialog.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setWidth(0)
        Robolectric.buildActivity(WelcomeActivity::class.java).setup()
        assertEquals(1, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun thePolicyDialogIsBackAfterReadingThePolicy() {
        val controller = Robolectric.buildActivity(WelcomeActivity::class.java).setup()
        // The negative button opens the policy in WebActivity.
        policyDialog()!!.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(WebActivity::class.java.name, shadowOf(controller.get()).nextStartedActivity.component!!.className)
        // Returning from that page through the lifecycle must show the dialog again. Accepting it
        // then opens the main screen.
        controller.pause().stop().restart().start().resume()
        assertTrue(policyDialog()!!.isShowing)
        policyDialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertEquals(MainActivity::class.java.name, shadowOf(controller.get()).nextStartedActivity.component!!.className)
    }

    @Test
    fun aGreyThemeAnswerMakesTheThemeGrey() {
        // The seeded start answer gets a grey theme. The app must apply it and store it under the
        // theme key.
        server.seed["start"]!!.addProperty("theme", "grey")
        Robolectric.buildActivity(WelcomeActivity::class.java).setup()
        val settings = KoinContextHandler.get().get<UserSettings>()
        waitUntil { settings.isGreyTheme }
        assertEquals("grey", SharedPrefsHelper.getString(RuntimeEnvironment.getApplication(), "theme"))
    }

    @Test
    fun koinsLoggerWritesErrorsAndInfoAtTheirOwnLevel() {
        // The logger must write error at Log.ERROR and info at Log.INFO under the [Koin] tag. The
        // filter keeps just these two messages, in the order written.
        KoinAndroidLogger().apply {
            error("no definition found")
            info("modules loaded")
        }
        val written = ShadowLog.getLogsForTag("[Koin]").filter { it.msg == "no definition found" || it.msg == "modules loaded" }
        assertEquals(listOf(Log.ERROR to "no definition found", Log.INFO to "modules loaded"), written.map { it.type to it.msg })
    }
}
