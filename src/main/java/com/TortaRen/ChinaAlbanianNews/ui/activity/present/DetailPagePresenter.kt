/*
 * Builds the article detail screen for DetailActivity. It binds the title, time and toolbar views,
 * creates a WebView in code, places it in webViewContainer and then renders a fixed HTML body into
 * it. setupWebView must run before loadContent, because loadContent uses a safe call and does
 * nothing while webView is still null. Links are never followed inside the page: http and https
 * URLs open in WebActivity instead. HTML5 fullscreen video is moved into videoContainer and shown
 * in landscape, and it is put back when the page leaves fullscreen.
 */
package com.TortaRen.ChinaAlbanianNews.ui.activity.present

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.TortaRen.ChinaAlbanianNews.R
import com.TortaRen.ChinaAlbanianNews.ui.activity.DetailActivity
import com.TortaRen.ChinaAlbanianNews.ui.activity.WebActivity

/**
 * All lateinit fields are assigned only in setupWebView, so reading any of them earlier throws
 * UninitializedPropertyAccessException.
 */
class DetailPagePresenter(private val activity: DetailActivity) {
    private lateinit var textTitle: TextView
    private lateinit var textTime: TextView
    private lateinit var webViewContainer: FrameLayout
    private lateinit var videoContainer: FrameLayout
    /**
     * Stays null until setupWebView builds the view, which is why later calls on it use ?.
     */
    private var webView: WebView? = null
    /**
     * Holds the view the page handed over for fullscreen between onShowCustomView and
     * onHideCustomView, and is null otherwise.
     */
    private var customView: View? = null
    @SuppressLint("SetJavaScriptEnabled")
    fun setupWebView() {
        textTitle = activity.findViewById<TextView>(R.id.textTitle)
        textTime = activity.findViewById<TextView>(R.id.textTime)
        webViewContainer = activity.findViewById(R.id.webViewContainer)
        videoContainer = activity.findViewById(R.id.videoContainer)
        val toolbar: Toolbar = activity.findViewById(R.id.toolbar)
        // setSupportActionBar has to come first, or supportActionBar below would not return this
        // toolbar's action bar.
        activity.setSupportActionBar(toolbar)
        val actionBar = activity.supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setHomeButtonEnabled(true)
            actionBar.setDisplayShowHomeEnabled(true)
        }
        // Created from the activity context rather than inflated, so its settings and clients are
        // set up before it is attached at the end of this method.
        webView = WebView(activity).apply {
            settings.apply {
                javaScriptEnabled = true
                javaScriptCanOpenWindowsAutomatically = true
                allowFileAccess = true
                cacheMode = WebSettings.LOAD_DEFAULT
                // Lets http images and video load whatever the page origin is; the body in
                // loadContent refers to http resources.
                mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
                domStorageEnabled = true
            }
            webViewClient = object : WebViewClient() {
                // Returns true for every URL, so the WebView never navigates by itself. An https
                // link also matches startsWith("http") and opens WebActivity, while a mailto: link
                // or a null URL is consumed and nothing happens.
                override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                    if (url != null && url.startsWith("http")) {
                        val intent = Intent(activity, WebActivity::class.java)
                        intent.putExtra("url", url)
                        activity.startActivity(intent)
                    }
                    return true
                }
            }
            webChromeClient = object : WebChromeClient() {
                // The container is made visible and given the view before fullscreen and landscape
                // are applied. The callback is not kept, so the page can only leave fullscreen
                // through onHideCustomView.
                override fun onShowCustomView(view: View?, callback: WebChromeClient.CustomViewCallback?) {
                    videoContainer.visibility = View.VISIBLE
                    videoContainer.addView(view)
                    customView = view
                    setFullscreen(view)
                    activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                }

                // Removes every child of videoContainer, not only the custom view. The window fits
                // the system bars again, and the orientation is forced back to portrait, not to
                // whatever it was before.
                override fun onHideCustomView() {
                    videoContainer.removeAllViews()
                    videoContainer.visibility = View.GONE
                    customView = null
                    if (Build.VERSION.SDK_INT >= 30) activity.window.setDecorFitsSystemWindows(true)
                    activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                }

            }
        }
        // Width fills the container and height is WRAP_CONTENT, so the WebView's height follows
        // the rendered content.
        webViewContainer.addView(
            webView, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            )
        )
    }

    /**
     * On API 30 and later it lets the window draw behind the system bars and ignores the view. On
     * earlier APIs it sets the legacy immersive flags on the given view, does nothing when the
     * view is null, and with IMMERSIVE_STICKY the bars come back briefly on a swipe and then hide
     * again.
     */
    fun setFullscreen(view: View?) {
        if (Build.VERSION.SDK_INT >= 30) {
            activity.window.setDecorFitsSystemWindows(false)
        } else view?.systemUiVisibility = (View.SYSTEM_UI_FLAG_LOW_PROFILE
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
    }

    /**
     * The style block comes before the html tag. The img rule shrinks wide images to the viewport
     * width while keeping their aspect ratio, and smaller images keep their natural size.
     */
    fun loadContent() {
        // The about:blank base and history URLs give the page no real origin. The charset is
        // carried in the MIME type and the encoding argument is null.
        webView?.loadDataWithBaseURL(
            "about:blank",
            StringBuilder()
                .append("<style type=\"text/css\">img{max-width: 100%; width:auto; height: auto;}")
                .append("body{font-size:95%;line-height:130%;background-color:#fcfcfc;color:#000000;}</style>")
                .append("<html><head></head><body>")
                .append("<section style=\"white-space: normal; text-align: justify;\">   <span style=\"font-size: 14px;\">有奖征集活动持续进行中，说出#我的新疆故事#，就有机会获得以下礼品哦！</span> <section><video src=\"http://res.media.example//ueditor/video/2009/01feb4a9-3082-cef8-dc99-82dcf05ffe29.MOV\"></video></section> </section>  <p style=\"white-space: normal;\"><img src=\"http://res.media.example//ueditor/image/2009/531ddb81-e625-4a8e-9db8-5a564e479e15.jpg\" alt=\"1273469372.jpg\" lowsrc=\"http://web.media.example/webframework/img/loading.png\"></p>  <p style=\"white-space: normal; text-align: center;\"><span style=\"color: rgb(127, 127, 127); font-size: 14px;\"></span></p>  <p style=\"white-space: normal; text-align: justify;\"><span style=\"font-size: 14px;\"><img src=\"http://res.media.example//ueditor/image/2009/67a93f3e-0be5-a262-4f88-2dce9d72143c.jpg\" alt=\"515461990.jpg\" lowsrc=\"http://web.media.example/webframework/img/loading.png\"></span></p>  <p style=\"white-space: normal; text-align: justify;\"><span style=\"font-size: 14px;\">参与方式：</span></p>    <section style=\"white-space: normal; text-align: justify;\">   <span style=\"font-size: 14px;\">文字或照片，请发送至晴空电台QKR官方微信公众号后台；</span>  </section>  <section style=\"white-space: normal; text-align: justify;\">   <span style=\"font-size: 14px;\">视频，请发送至晴空电台邮箱 contact@radio.example</span>  </section>  <section style=\"white-space: normal; text-align: justify;\">   <span style=\"font-size: 11px;\">（请放心，我们一定看得到）</span>  </section>      <section style=\"white-space: normal;\">   <br style=\"margin: 0px; padding: 0px; max-width: 100%; box-sizing: border-box !important; overflow-wrap: break-word !important;\">  </section>  <section style=\"white-space: normal; text-align: justify;\">   <span style=\"font-size: 14px;\">关于“穿越新疆”更多精彩内容，请持续关注晴空电台、Sample Media 和 CGTN。</span>  </section>  <section style=\"white-space: normal; text-align: justify;\">   <span style=\"font-size: 14px;\">每天傍晚17:00-19:00，锁定On the Road，阿明和阿杰陪你在路上。</span>  </section>    <p><br></p>  <p><span style=\"font-size: 14px;\"><br></span></p>  <p><br style=\"white-space: normal;\"></p>  <p><br></p> </body></html>")
                .toString(),
            "text/html; charset=UTF-8",
            null,
            "about:blank"
        )
    }
}
