package com.TortaRen.ChinaAlbanianNews

import android.app.Activity
import android.content.ComponentName
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.TortaRen.ChinaAlbanianNews.service.AudioService
import com.TortaRen.ChinaAlbanianNews.ui.activity.WelcomeActivity
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import stubs.server.NewsServer
import java.io.File

/**
 * The app's start command: the launcher activity under Robolectric, with the stand-in server
 * running on this machine. It accepts the policy as a user would, ends on MainActivity, prints the
 * texts on screen and saves a screenshot of each screen under target/start/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {

    companion object {
        lateinit var server: NewsServer

        @JvmStatic
        @BeforeClass
        fun startServer() {
            server = NewsServer().start().pointAppHere()
            println("Stand-in server at ${server.baseUrl}")
        }
    }

    private fun runFor(millis: Long) {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis))
    }

    private fun texts(view: View, out: MutableList<String>) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) out.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) texts(view.getChildAt(i), out)
    }

    private fun show(name: String, root: View) {
        val lines = ArrayList<String>()
        texts(root, lines)
        println("== $name: ${lines.joinToString(" | ")}")
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/start/$name.png")
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("   screenshot: ${file.absolutePath}")
    }

    @Test
    fun start() {
        // Robolectric doesn't start the audio service that MediaManager binds: hand it over.
        val app = RuntimeEnvironment.getApplication()
        val service = Robolectric.buildService(AudioService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, AudioService::class.java), service.onBind(null))
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        runFor(1000)
        show("1-welcome", welcome.window.decorView)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        show("2-policy", dialog.window!!.decorView)
        println("Accepting the policy")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        runFor(500)
        val next = shadowOf(welcome).nextStartedActivity
        val main: Activity = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        runFor(3000)
        show("3-main", main.window.decorView)
        check(main is MainActivity)
    }
}
