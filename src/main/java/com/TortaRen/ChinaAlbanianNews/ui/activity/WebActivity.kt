/*
 * Fills the screen with a WebView that has JavaScript on and shows the address in the extra "url".
 * Back goes through the page's history before it leaves the activity.
 */
package com.TortaRen.ChinaAlbanianNews.ui.activity

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import com.TortaRen.ChinaAlbanianNews.ui.BaseActivity

/**
 * Shows the web page whose address comes in the extra "url".
 */
class WebActivity : BaseActivity() {

    lateinit var webView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        // A plain WebViewClient keeps followed links inside this WebView.
        webView.webViewClient = WebViewClient()
        setContentView(webView)
        // Without the extra, nothing is loaded and the view stays blank.
        intent.getStringExtra("url")?.let { webView.loadUrl(it) }
    }

    override fun onBackPressed() {
        if (webView.canGoBack()) webView.goBack() else super.onBackPressed()
    }
}
