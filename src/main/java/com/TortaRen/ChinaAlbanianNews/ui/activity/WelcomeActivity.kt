/*
 * Runs the launch screen: it shows a cached launch ad with a countdown, asks the server for fresh
 * ad data and a theme, and then opens MainActivity after a delay. onCreate binds the views, sends
 * the splash request (whose reply only updates the stored ad), shows whatever ad is stored and
 * schedules navigation, then requests the theme. Every route to the main screen goes through the
 * single handler and navigateTask pair, which click handlers cancel and onResume reschedules.
 * Until the policy has been accepted, navigation is replaced by a consent dialog.
 */
package com.TortaRen.ChinaAlbanianNews.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.ImageView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView

import app.api.ApiClient
import app.api.ResponseCallback
import app.news.UserSettings
import response.GetConfigResponse
import response.GetSplashResponse

import com.TortaRen.ChinaAlbanianNews.AppController
import com.TortaRen.ChinaAlbanianNews.MainActivity
import com.TortaRen.ChinaAlbanianNews.R
import com.TortaRen.ChinaAlbanianNews.ui.BaseActivity
import com.TortaRen.ChinaAlbanianNews.ui.view.CountDownProgressView
import com.TortaRen.ChinaAlbanianNews.util.SharedPrefsHelper
import com.bumptech.glide.Glide

import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject

class WelcomeActivity : BaseActivity() {

    /**
     * The API client is resolved lazily on first use, while the settings object is fetched when
     * the activity is constructed.
     */
    private val repository by inject<ApiClient>()
    private val themeManager: UserSettings = get()

    private lateinit var imageAd: ImageView
    private lateinit var imageLogo: AppCompatImageView
    private lateinit var countDownView: CountDownProgressView

    /**
     * handler and navigateTask together hold the one pending navigation; each is replaced on every
     * scheduleNavigation call.
     */
    private var handler: Handler? = null
    private var navigateTask: Runnable? = null
    /**
     * Set once the ad is opened and never reset, so every later onResume reschedules navigation.
     */
    private var adClicked = false
    private var policyDialog: AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome)
        bindViews()
        loadLaunchAd()
        loadThemeConfig()
    }

    private fun bindViews() {
        imageAd = findViewById(R.id.imageAd)
        imageLogo = findViewById(R.id.imageView)
        countDownView = findViewById(R.id.countdownProgressView)
        // Tapping the countdown skips the rest of the ad and goes straight to the main screen; the
        // pending navigation is cancelled so it does not open the main screen a second time.
        countDownView.setOnClickListener {
            navigateTask?.let { handler?.removeCallbacks(it) }
            startActivity(Intent(this, MainActivity::class.java))
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            finish()
        }

        // The grey setting is read once, when the views are bound; the theme request sent from
        // onCreate comes later.
        if (themeManager.isGreyTheme) {
            val matrix = ColorMatrix()
            matrix.setSaturation(0f) // Make the image grayscale
            val filter = ColorMatrixColorFilter(matrix)
            imageLogo.colorFilter = filter
        }
    }

    private fun loadLaunchAd() {
        val manager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val w = manager.defaultDisplay.width
        val h = manager.defaultDisplay.height
        // With a zero width or height no request is sent. The 500 ms navigation is then cancelled
        // and replaced by the block below, and a policy dialog it opened is not opened twice.
        if (w != 0 && h != 0) {
            repository.getSplashData(w, h, object : ResponseCallback<GetSplashResponse> {
                override fun onSuccess(res: GetSplashResponse?) {
                    // This callback only writes the cache. The ad shown below is whatever the
                    // cache holds when it is read, so a reply that arrives after that read first
                    // shows on a later launch. A null response leaves the cache as it is, while
                    // missing data or an empty picture clears it.
                    if (res != null) {
                        res.data?.let {
                            if (!TextUtils.isEmpty(it.pic)) {
                                SharedPrefsHelper.putString(this@WelcomeActivity, "launchPic", it.pic)
                                SharedPrefsHelper.putInt(this@WelcomeActivity, "launchDuration", it.duration)
                                SharedPrefsHelper.putString(this@WelcomeActivity, "launchUrl", it.url)
                            } else {
                                clearLaunchCache()
                            }
                        } ?: clearLaunchCache()
                    }
                }

                // Navigation is already scheduled below, for the cached ad's length or 500 ms.
                override fun onError(t: Throwable?) {}
            })
        } else {
            scheduleNavigation(500)
        }

        // Show cached data
        val pic = SharedPrefsHelper.getString(this, "launchPic")
        // Three seconds is used when no duration has been stored.
        val duration = SharedPrefsHelper.getIntWithDefault(this, "launchDuration", 3)
        val url = SharedPrefsHelper.getString(this, "launchUrl")

        if (!TextUtils.isEmpty(pic)) {
            if (handler != null && navigateTask != null) {
                handler!!.removeCallbacks(navigateTask!!)
            }

            imageAd.visibility = View.VISIBLE
            // Glide is given the application-wide instance rather than this activity.
            Glide.with(AppController.instance)
                .load(pic)
                .into(imageAd)

            // For example, a stored duration of 5 gives a 5000 ms countdown and a 5000 ms
            // navigation delay, so both end together.
            val sec = duration.toLong()
            countDownView.visibility = View.VISIBLE
            countDownView.setTimeMillis(sec * 1000)
            countDownView.start()

            scheduleNavigation(sec * 1000)

            // Without a link the ad cannot be tapped. Opening it cancels the timer but keeps this
            // activity alive, so onResume resumes navigation on return.
            if (!TextUtils.isEmpty(url)) {
                imageAd.setOnClickListener {
                    adClicked = true
                    navigateTask?.let { handler?.removeCallbacks(it) }
                    val intent = Intent(this, WebActivity::class.java).apply {
                        putExtra("url", url)
                    }
                    startActivity(intent)
                }
            }
        } else {
            scheduleNavigation(500)
        }
    }

    override fun onResume() {
        super.onResume()
        // adClicked is false on the first resume, so this only runs after returning from the ad
        // page, or from a policy page whose button closed the policy dialog (it is shown again).
        if (adClicked || policyDialog?.isShowing == false) {
            // If the policy is still not accepted, scheduleNavigation shows the dialog again
            // rather than setting a timer.
            scheduleNavigation(300)
        }
    }

    /**
     * Only one navigation is ever pending. Each call cancels the earlier task first, so the most
     * recent delay wins. Until "agreePolicy" is stored as true, no timer is set and the policy
     * dialog is shown instead, once: a dialog already on screen is kept.
     */
    private fun scheduleNavigation(delayMillis: Long) {
        if (handler != null && navigateTask != null) {
            handler!!.removeCallbacks(navigateTask!!)
        }
        // Stays false until the dialog's accept button stores true.
        val agreePolicy = SharedPrefsHelper.getBoolean(this, "agreePolicy", false)
        if (agreePolicy) {
            navigateTask = Runnable {
                startActivity(Intent(this, MainActivity::class.java))
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                finish()
            }
            // Handler() is tied to the looper of the calling thread, which is the main thread for
            // these calls.
            handler = Handler().apply { navigateTask?.let { postDelayed(it, delayMillis) } }
        } else {
            showPolicyDialog()
        }
    }

    private fun showPolicyDialog() {
        if (policyDialog?.isShowing == true) return
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Terms of Use and Privacy Policy")
        builder.setMessage("To use this app, you must accept our Terms of Use and Privacy Policy.")
        // The dialog closes on the button press, and navigation runs after 100 ms now that the
        // agreement is stored.
        builder.setPositiveButton("I accept") { _, _ ->
            SharedPrefsHelper.putBoolean(this, "agreePolicy", true)
            scheduleNavigation(100)
        }
        // Both policy buttons also close the dialog and leave this activity. On return, onResume
        // sees the dialog is no longer showing and opens it again.
        builder.setNegativeButton("Privacy Policy") { _, _ ->
            val intent = Intent(this, WebActivity::class.java).apply {
                putExtra("url", "http://news-app.example/policy/Privacy-policy.html")
            }
            startActivity(intent)
        }
        builder.setNeutralButton("Terms of Use") { _, _ ->
            val intent = Intent(this, WebActivity::class.java).apply {
                putExtra("url", "http://news-app.example/policy/Term-of-usage.html")
            }
            startActivity(intent)
        }
        // The stored dialog is what the isShowing checks here and in onResume read.
        policyDialog = builder.show()
    }

    /**
     * With an empty picture stored, the next launch shows no ad and navigates after 500 ms.
     */
    private fun clearLaunchCache() {
        SharedPrefsHelper.putString(this, "launchPic", "")
        SharedPrefsHelper.putInt(this, "launchDuration", 0)
        SharedPrefsHelper.putString(this, "launchUrl", "")
    }

    private fun loadThemeConfig() {
        repository.getTheme(object : ResponseCallback<GetConfigResponse> {
            override fun onSuccess(res: GetConfigResponse?) {
                val theme = res?.data?.theme
                // Only the value "grey" applies the grey theme; any other value, a missing field
                // or a null response applies the default. An error leaves the theme unchanged.
                if (theme == "grey") {
                    themeManager.applyTheme("grey")
                } else {
                    themeManager.applyTheme("default")
                }
            }

            override fun onError(t: Throwable?) {}
        })
    }

}
